/*
 * Test client stub that counts its lifecycle callbacks in static counters and reports them as
 * text. Each construction stores the new instance in the static thisClient and raises numStub, so
 * reportStatistics and dumpPools show totals for all instances, while dumpPools lists entries from
 * the most recently built one. Download completion and activation only count. Termination also
 * sets shutdownInProgress. beforeReturningData returns 0 without touching its arguments.
 */
package gov.velvetro.controls.daq.oac.clients.testjy;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Testjy extends OpenAccessClientStub implements BeforeReadObserver {
    
    /**
     * The counters are static, so numStub counts every instance ever built and thisClient ends up
     * pointing at the latest one.
     */
    public Testjy(final OpenAccessClient client) {
        super(client);
        thisClient = this;
        numStub++;
        clientLog = getClientLogFile();
        clientLog.setTerminalEcho(false);
    }

    public static Testjy getTestjy() {
        return new Testjy( OpenAccessHost.getClient("TESTJY") );
    }

    public DataSource getClientDownloadSource() { return null; }
    public void clientDownloadComplete(boolean downloadOK) {
        // The first line shows the count before the post-increment and the second line shows it
        // after, so the first call prints 0 and then 1.
        pln( this.getClass().getName()+": numDownloadComplete="+ numDownloadComplete++);
        pln( this.getClass().getName()+": downloadComplete, "+"Initialization complete. numDownloadComplete="+ numDownloadComplete);
        return;
    }
    public void clientActivation() { numActivation++;}
    /**
     * Counts the call and sets shutdownInProgress; shutdown() separately writes the final log
     * report.
     */
    public void clientTermination() { numTermination++; shutdownInProgress = true; return;}
    public String clientStatistics() { return reportStatistics();}
    public static String dumpPools(boolean detailsFlag, boolean statsFlag, boolean periodicFlag,
            boolean clockFlag, boolean pingFlag, boolean remedyFlag,
            boolean resourceFlag, boolean extraDetailsFlag)
    {
        StringBuffer sB = new StringBuffer();
        sB.append("OpenAccessClient testjy[entries][details][stats][ping][clock][periodic][empty]:");
        if (remedyFlag) {
            sB.append("\r\n"+ reportStatistics() );
        }
        // thisClient stays null until a Testjy is constructed, and in that case the entry listing
        // is left out.
        if (pingFlag && thisClient != null) {
            sB.append("\r\n"+ thisClient.getClientRepository().listEntries(true, extraDetailsFlag, extraDetailsFlag, extraDetailsFlag) );
        }
        sB.append("\r\n");
        return sB.toString();
    }

    public static String reportStatistics() {
        // The counter is raised before the text is built, so the report always includes
        // numReportStatistics (at least 1); the other counters appear only when they are non-zero.
        numReportStatistics++;
        final StringBuffer sB = new StringBuffer();
        sB.append("\r\nOpenAccessClientStub testjy:");
        if ( numStub != 0 )                 { sB.append("\r\n\tnumStub: "+numStub ); }
        if ( numDownloadComplete != 0 )     { sB.append("\r\n\tnumDownloadComplete: "+ numDownloadComplete ); }
        if ( numActivation != 0 )           { sB.append("\r\n\tnumActivation: "+ numActivation ); }
        if ( numTermination != 0 )          { sB.append("\r\n\tnumTermination: "+ numTermination ); }
        if ( numReportStatistics != 0 )     { sB.append("\r\n\tnumReportStatistics: "+ numReportStatistics ); }
        return sB.toString();
    }

    public void shutdown() {
        clientLog.finalReport("testjy shutting down");
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean CLASSBUGS) {
        Testjy.classBugs = CLASSBUGS;
    }
    
    public int beforeReturningData(DataEvent event, OpenAccessClientData data, WhatDaq whatDaq, int status, Date statusTime) {      
        return 0;
    }

    protected static void pln(Object s) {
        System.out.println(s);
    }

    public void ppln(Object s) {
        System.out.println(s);
    }

    OpenAccessClientLog clientLog=null;
    boolean shutdownInProgress = false;
    static boolean classBugs = false;

    static int MAX_BLOCK = 20;
    static int NUM_DEVICES = 9;
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    static Testjy thisClient = null;
    static int sindex = 0;

}
