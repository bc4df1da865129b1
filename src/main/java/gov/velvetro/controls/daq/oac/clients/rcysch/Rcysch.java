package gov.velvetro.controls.daq.oac.clients.rcysch;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Rcysch extends OpenAccessClientStub implements DataEventObserver, ReadingCallback {
    
    static boolean classBugs = true;

    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    
    boolean shutdownInProgress = false;
    
    DaqUser user;
    DaqJob testJob;
    
    static Rcysch thisClient = null;
    OpenAccessClientLog clientLog = null;
    static boolean downloadComplete = false;
    
    static public Rcysch getRcysch() {
        return new Rcysch(OpenAccessHost.getClient(Rcysch.class.getSimpleName()));
    }

    public Rcysch(OpenAccessClient oac) {
        super(oac);
        if (classBugs)
            System.out.println("Creating Rcysch OAC client...");
        thisClient = this;
        numStub++;
        clientLog = getClientLogFile();
        clientLog.setTerminalEcho(false);
        
        user = thisClient.getDaqUser();
        SettingsState s = new SettingsState();
        try {
            s = user.modifySettingsState(new SettingsState(true, Integer.MAX_VALUE), new Privileges());
        } catch (Exception e) {
            if (classBugs)
                System.out.println("Failed to unlock settings");
            e.printStackTrace();
        }
        if (!s.isSettingsAllowed())
            System.out.println("ATTENTION ---- Settings state is locked");
        else
            System.out.println("Good ---- Settings state is unlocked");
    }

    /**
     *  Returns a DataSource for downloaded data; this client has none.
     */    
    public DataSource getClientDownloadSource() {
        return null;
    }

    /**
     *  Called when our download client has completed a reading data collection.
     */    
    public void clientDownloadComplete(boolean moreReadings) {
        numDownloadComplete++;
    }


    /**
     *  Invoked by the data classes when a ClockEvent is seen for this client.
     *  @param dataEvent  null for data classes. Client processes attach their data to this event.
     *  @param seenEvent  The event being processed.
     */    
    public void update(DataEvent dataEvent, DataEvent seenEvent) {
        ClockEvent e = (ClockEvent) seenEvent;
        int eventNumber = e.getClockEventNumber();
        Date eventStamp = new Date();
    }


    public void clientActivation() {
        numActivation++;
    }


    public void clientTermination() {
        numTermination++;
        shutdownInProgress = true;
    }
    
    /**
     *  Returns a printable list of OAC statistics.
     *  @return     A printable string describing statistics of this client.
     */    
    public String clientStatistics() {
        return reportStatistics();
    }
    
    /**
     *  Returns a printable dump of this client's statistics and repository entries.
     *  @return     A printable string describing this client.
     */    
    public static String dumpPools( boolean doPing, boolean doClock, boolean doPeriodic,
                                    boolean doEmpty, boolean doTable, boolean doStats,
                                    boolean doExtra, boolean doDetails ) {
        StringBuffer sb = new StringBuffer();
        sb.append(" OpenAccessClient Rcysch[entries][details][stats][ping][clock][periodic][empty]:");
        if (doStats)
            sb.append("\r\n"+reportStatistics());
        if (doTable)
            if (thisClient != null)
                sb.append("\r\n"+thisClient.getClientRepository().listEntries(true, doDetails, doDetails, doDetails));
        
        sb.append("\r\n");
        return sb.toString();
    }
    
    /**
     *  Returns a printable string listing the statistics of this client.
     *  @return     A printable string listing statistics of this client.
     */ 
    public static String reportStatistics() {
        numReportStatistics++;

        StringBuffer sb = new StringBuffer();
        
        sb.append("\r\nOpenAccessClientStub Rcysch:");
        
        if (numStub != 0)
            sb.append("\r\n\tnumStub: "+numStub);
        if (numDownloadComplete != 0)
            sb.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
        if (numActivation != 0)
            sb.append("\r\n\tnumActivation: "+numActivation);
        if (numTermination != 0)
            sb.append("\r\n\tnumTermination: "+numTermination);
       
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
        
        return sb.toString();
    }
    
    
    /**
     * Notify a client that a setting has been placed.
     */
    public int afterUserSettingData(OpenAccessClientData entry, gov.velvetro.controls.daq.items.WhatDaq di, int event,
            int property, byte[] data, Date stamp) {
        if (classBugs)
            System.out.println("Rcysch after user setting: "+entry);
        
        return 0;
    }
    
    public void shutdown() {
        clientLog.finalReport(" Rcysch shutting down");
    }
    
    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean classBugs) {
        Rcysch.classBugs = classBugs;
    }


	@Override
	public void reading(WhatDaq di, int event, int property, Date stamp, CollectionContext context, double value) {
        if (classBugs)
            System.out.println(di.getDeviceName()+" = "+value);
	}
}
