/*
 * Test client stub that counts download-complete callbacks and formats that count, the number of
 * report calls and the last clear time into text reports. The counters are static and shared by
 * all instances. Each constructor also stores itself in a static field that dumpPools reads to
 * list repository entries, so the most recently built instance is the one listed.
 */
package gov.velvetro.controls.daq.oac.clients.oactst;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Oactst extends OpenAccessClientStub {

    private static boolean              classBugs              = false;
    private static int                  numReportStatistics    = 0;
    private static Date                 lastClearedStatistics  = null;
    private static int                  numDownloadComplete    = 0;

    /**
     * Set by each constructor, so it points at the latest instance; while it is null, dumpPools
     * leaves out the entry list.
     */
    private static Oactst                thisClient            = null;
    private        OpenAccessClientLog  clientLog;

    public Oactst( OpenAccessClient client ) {
	super( client );
	Oactst.thisClient = this;
        this.clientLog = getClientLogFile();
    }

    /**
     * Looks up the host client registered as OACTST and wraps it; every call builds a new instance
     * and so replaces thisClient.
     */
    public static Oactst getOactst() {
        OpenAccessClient oac = OpenAccessHost.getClient( "OACTST" );
        Oactst oactst = new Oactst( oac );
        return( oactst );
    }

    public void clientDownloadComplete( boolean valid ) {

	numDownloadComplete++;

    }

    public static void setClassBugs( boolean value ) {
        classBugs = value;
    }

    public static boolean isClassBugs() {
        return( classBugs );
    }

    public static String dumpPools( boolean axBusy, boolean axIdle, boolean userLog, boolean reset,
                                    boolean printList, boolean printStatistics, boolean printOpteratingStatistics,
                                    boolean printExtendedList ) {
        StringBuffer result = new StringBuffer();
        result.append( "OpenAccessClient Oactst[entries][details][stats]:" );
        if ( printStatistics ) {
            result.append( "\r\n" + reportStatistics() );
        }
        if ( printList && thisClient != null ) {
            result.append( "\r\n" + thisClient.getClientRepository().listEntries( true, printExtendedList, printExtendedList, printExtendedList ) );
        }
        result.append( "\r\n" );
        return( result.toString() );
    }

    /**
     * Increments its own counter before formatting, so the count includes this call. A line
     * appears only for a nonzero count or after a clear; e.g. two downloads then a first report
     * gives numDownloadComplete: 2 and numReportStatistics: 1.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer result = new StringBuffer();
        result.append( "\r\nOpenAccessClientStub Oactst:" );

        if ( numDownloadComplete != 0 ) {
            result.append( "\r\n\tnumDownloadComplete: " + numDownloadComplete );
        }
        if ( lastClearedStatistics != null ) {
            result.append( "\r\n\tlastClearedStatistics: " + lastClearedStatistics );
        }
        if ( numReportStatistics != 0 ) {
            result.append( "\r\n\tnumReportStatistics: " + numReportStatistics );
        }

        return( result.toString() );
    }

    /**
     * Resets the download count and stamps the clear time; the report-call count keeps running.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numDownloadComplete = 0;
    }

}
