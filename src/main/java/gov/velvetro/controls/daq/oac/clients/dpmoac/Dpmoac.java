/*
 * Open access client stub for "DPMOAC". Constructing it also creates a DpmOacAcnetReplier, which
 * stores this client in its static field. The most recently built instance is kept statically so
 * that the static dumpPools can list its repository entries. Download completion only increments a
 * counter, update does nothing, and getClientDownloadSource returns null. reportStatistics shows
 * non-zero values, and clearStatistics resets the download count.
 */
package gov.velvetro.controls.daq.oac.clients.dpmoac;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Dpmoac extends OpenAccessClientStub implements DataEventObserver {
    private static boolean          classBugs = false;

    private static int numReportStatistics                                  = 0;
    private static Date lastClearedStatistics                               = null;
    private static int numDownloadComplete									= 0;

    /**
     * Overwritten by each constructor call. It stays null until one exists, which dumpPools checks
     * before listing entries.
     */
    private static Dpmoac thisClient										= null;
    
    public Dpmoac(final OpenAccessClient openAccessClient) {
        super(openAccessClient);
        thisClient = this;
        // The replier is not kept here; it holds this client in its own static field.
        new DpmOacAcnetReplier(this);
    }

    //******************************************************************************
    // Factory methods
    //******************************************************************************

    public static Dpmoac getDpmoac () {
        // Each call builds a new client and replier, and replaces thisClient.
        OpenAccessClient oAC = OpenAccessHost.getClient("DPMOAC");
        return new Dpmoac(oAC);
    }

    
    public DataSource getClientDownloadSource() {
        return null;
    }

    /**
     * Called when the client has finished downloading data.
     * @param status true if the download was successful, otherwise false.
     */
    public void clientDownloadComplete(boolean status) {
        numDownloadComplete++;
        if ( classBugs ) System.out.println("clientDownloadComplete");
    }

    public void update(DataEvent arg0, DataEvent arg1) {
    }

    //******************************************************************************
    // STATIC STUFF
    //******************************************************************************

    /**
     * @param classBugs The classBugs to set.
     */
    public static void setClassBugs(boolean classBugs) {
        Dpmoac.classBugs = classBugs;
    }
    /**
     * @return Returns the classBugs.
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Output depends on stats, which appends reportStatistics, and on entries, which lists
     * repository entries of the latest client. details is passed for all three detail flags of
     * listEntries.
     */
    public static String dumpPools (
            final boolean statusInfo,
            final boolean channelQualityInformation,
            final boolean includePolledChannelCache,
            final boolean noEventLog,
            final boolean entries,
            final boolean stats,
            final boolean poolsGroupedByQuality,
            final boolean details ) {
        StringBuffer dump = new StringBuffer();
        dump.append("OpenAccessClient Dpmoac[entries][details][stats]:");
        if ( stats ) dump.append("\r\n" + reportStatistics());
        if (entries && thisClient != null)
            dump.append("\r\n" + thisClient.getClientRepository().listEntries(true, details,details,details));
        dump.append("\r\n");
        return dump.toString();
    }

    public static String reportStatistics () {
        // Incremented first, so its own count is always listed.
        numReportStatistics++;
        StringBuffer report = new StringBuffer();

        report.append("\r\nOpenAccessClientStub Dpmoac:");

        if ( numDownloadComplete != 0 )  report.append("\r\n\tnumDownloadComplete: " + numDownloadComplete );
        if ( lastClearedStatistics != null )    report.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics );
        if ( numReportStatistics != 0 )	        report.append("\r\n\tnumReportStatistics: " + numReportStatistics );

        return report.toString();
    }

    public static void clearStatistics () {
        // numReportStatistics is not reset, so the report keeps counting its own calls.
        lastClearedStatistics = new Date();
        
        numDownloadComplete = 0;

    }
}
