/*
 * Collects the statistics reports of a chosen set of data acquisition engines into one text file,
 * and can also clear each engine's statistics afterwards. The constructor turns a comma-separated
 * engine list into engine names, opens the output file and starts a background thread running
 * begin. For each engine, begin connects, fetches the report, sends a clear request if asked, then
 * writes the report and disconnects. Counters shared by all instances feed reportStatistics until
 * clearStatistics resets most of them.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class FileReportStatistics
{    
    /**
     * Shared trace switch; when true, parsing, lookups and each engine's report are echoed to
     * standard output.
     */
    private static boolean classBugs = false;

    /**
     * Totals for instances created, engines contacted and engine calls that threw, reset by
     * clearStatistics.
     */
    private static int numFileReportStatistics = 0;
    private static int numFileReportStatisticsEngine = 0;
    private static int numFileReportStatisticsEngineException = 0;

    /**
     * Counts instances created with the clear flag set; clearStatistics leaves it unchanged.
     */
    private static int numDoClearStatistics = 0;

    private static Date lastClearedStatistics = null;
    private static int numReportStatistics = 0;

    /**
     * Dotted name sent with both the report and the clear request; its last segment also names the
     * output file.
     */
    private String path;
    /**
     * Built by the constructor and then read only by the worker thread; a node token listed twice
     * yields two queries of that node.
     */
    private List<String> reportEngines = new LinkedList<String>();
    private PrintWriter pw;

    /**
     * When true, every engine gets a clearStatistics request right after its report is fetched.
     */
    private boolean doClearStatistics;

    /**
     * engineList and path must not be null, since both are used before any check.
     */
    public FileReportStatistics(String engineList, String path, boolean doClearStatistics)
        {
        if( classBugs )
            System.out.println(toString() + "engineList: " + engineList + ", path: " + path);
        
        numFileReportStatistics++;

        // Counted at construction, even when no engine is found and nothing is gathered.
        if( doClearStatistics )
            numDoClearStatistics++;

        this.doClearStatistics = doClearStatistics;

        boolean wantDAE = false;
        boolean wantDUE = false;
        boolean wantDCE = false;
        boolean wantDSE = false;
        boolean wantDPE = false;

        // Only commas split tokens; each is trimmed and upper-cased, so "dse , Node1" gives "DSE"
        // and "NODE1".
        StringTokenizer tokenizer = new StringTokenizer(engineList.trim(), ",", false);
        StringBuffer sb = new StringBuffer();

        while( tokenizer.hasMoreTokens() )
            {
            String token = tokenizer.nextToken().trim().toUpperCase();

            if( classBugs )
                System.out.println(toString() + " token: " + token);

            // ALL sets every family flag; the matching engines are picked from the operational
            // list after parsing.
            if( token.equals("ALL") )
                {
                wantDAE = true;
                wantDUE = true;
                wantDCE = true;
                wantDSE = true;
                wantDPE = true;
                }
            else if( token.equals("DAE") )
                wantDAE = true;
            else if( token.equals("DUE") )
                wantDUE = true;
            else if( token.equals("DCE") )
                wantDCE = true;
            else if( token.equals("DSE") )
                wantDSE = true;
            else if( token.equals("DPE") )
                wantDPE = true;
            else
                {
                // Any other token is looked up as one node; a null result is recorded as an error
                // line and parsing goes on.
                AcnetNodeInfo ani = AcnetNodeInfo.get(token);

                if( classBugs )
                    System.out.println(toString() + "AcnetNodeInfo for: " + token + ": " + ani);

                if( ani != null )
                    reportEngines.add(ani.toString());
                else
                    sb.append("Invalid enginePrefix or unknown AcnetNodeInfo: " + token +"\r\n");
                }
            }

        this.path = path;
        // Keeps the text after the last dot, so "x.y.Stats" gives "Stats"; without a dot the whole
        // path is used.
        String fileName = path.substring(path.lastIndexOf(".")+1);
        // The file name adds the engine list with commas turned to underscores and the current
        // date text, so "DAE,DPE" appears as "DAE_DPE".
        pw = Monitor.daePrintWriter("stats", "ReportStatistics_", fileName + "_" + engineList.replace(',','_') + "_" + new Date().toString() + ".txt", 25, 30);
        if( sb.length() != 0 ) 
            pw.print(sb);
        
        if( classBugs )
            System.out.println(toString() + "DAE: " + wantDAE + ", DUE: " + wantDUE + ", DCE: " + wantDCE + ", DSE: " + wantDSE + ", wantDPE: " + wantDPE);

        // DSE is tested before DCE here, but the prefixes differ, so each engine still matches at
        // most one branch and is added once.
        for( AcnetNodeInfo ani : AcnetNodeInfo.getOperationalEngines() )
            {
            String engineName = ani.toString();
            if( classBugs )
                System.out.println(toString() + "checking engine: " + engineName);
            if( engineName.startsWith("DAE") && wantDAE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DUE") && wantDUE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DSE") && wantDSE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DCE") && wantDCE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DPE") && wantDPE )
                reportEngines.add(ani.toString());
            }

        // An empty or wholly invalid list leaves a file with the error lines and this notice; no
        // thread is started.
        if( reportEngines.size() == 0 )
            {
            System.out.println(toString() + "nothing to gather from " + engineList);
            pw.println(toString() + "nothing to gather from " + engineList);
            pw.close();
            return;
            }

        // Alphabetical order decides the sequence of queries and of blocks in the file.
        Collections.sort(reportEngines);
        if( classBugs )
            System.out.println(toString() + "engine list size: " + reportEngines.size());

        // The constructor returns at once; the queries and the close of pw run on this thread,
        // named after toString.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
                {Thread.currentThread().setName(FileReportStatistics.this.toString()); begin();}
        });
        thread.start();
        }

    private void begin()
        {
        long startTime = System.currentTimeMillis();
        DaqUser userFromWho = null;
        for( String enginePrefix : reportEngines )
            {
            try
                {
                if( classBugs )
                    System.out.println(toString() + enginePrefix + ", " + path);
                
                numFileReportStatisticsEngine++;

                // Connect to one engine
                userFromWho = DaqWho.getEngineDaqUser("FileReportStatistics", enginePrefix);

                // The report is fetched before any clear, so the file holds the values as they
                // were before clearing.
                String result = userFromWho.getReportStatistics("DaeBug", "reportStatistics", path);
                // The clear request's return value is ignored; if it throws, the catch runs and
                // the report already fetched is not written to the file.
                if( doClearStatistics )
                    userFromWho.getReportStatistics("DaeBug", "clearStatistics", path);

                if( classBugs )
                    System.out.println(result);

                pw.println("Engine: " + enginePrefix + "\r\n" + result);
                // Marks under the engine's block that its statistics were cleared after this
                // report.
                if( doClearStatistics )
                    pw.println("\tStatistics have been cleared");
                }
            catch( Exception e )
                {
                numFileReportStatisticsEngineException++;
                System.out.println("Engine: " + enginePrefix + ", exception: " + e);
                e.printStackTrace();
                pw.println("Engine: " + enginePrefix + ", exception: " + e);
                }
            finally
                {
                // Disconnect
                if( userFromWho != null )
                    {
                    try
                        {
                        userFromWho.disconnectDataAcquisitionServer();
                        }
                    catch( Exception e )
                        {
                        System.out.println("Engine: " + enginePrefix + ", disconnect exception: " + e);
                        }
                    // Reset so that a failed connect to the next engine does not lead the finally
                    // block to disconnect this engine again.
                    userFromWho = null;
                    }
                }
            }
        // Closed only after the last engine, so the file holds every engine's block.
        pw.close();
        System.out.println(toString() + "finished in " + (System.currentTimeMillis() - startTime) + " mSecs");
        }

    public String toString()
        {
        return "FileReportStatistics ";
        }

    public static void setClassBugs(boolean bool)
        {classBugs = bool;}

    public static boolean isClassBugs()
        {return classBugs;}

    /**
     * Only nonzero counters are listed; numReportStatistics is raised first and so always appears.
     */
    public static String reportStatistics()
        {
        numReportStatistics++;

        StringBuffer b = new StringBuffer();

        b.append("\r\nFileReportStatistics:");

        if( numFileReportStatistics != 0 )
            b.append("\r\n\tnumFileReportStatistics: " + numFileReportStatistics);

        if( numFileReportStatisticsEngine != 0 )
            b.append("\r\n\tnumFileReportStatisticsEngine: " + numFileReportStatisticsEngine);

        if( numDoClearStatistics != 0 )
            b.append("\r\n\tnumDoClearStatistics: " + numDoClearStatistics);

        if( numFileReportStatisticsEngineException != 0 )
            b.append("\r\n\tnumFileReportStatisticsEngineException: " + numFileReportStatisticsEngineException);

        if( lastClearedStatistics != null )
            b.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

        if( numReportStatistics != 0 )
            b.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        b.append("\r\n");

        return b.toString();
        }

    /**
     * numReportStatistics and numDoClearStatistics keep counting across this call.
     */
    public static void clearStatistics()
        {
        lastClearedStatistics = new Date();
        
        numFileReportStatistics = 0;
        numFileReportStatisticsEngine = 0;
        numFileReportStatisticsEngineException = 0;
        }
}
