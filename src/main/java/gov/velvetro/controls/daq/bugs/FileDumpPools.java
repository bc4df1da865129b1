/*
 * Dumps the pool state of a chosen set of data acquisition engines into one text file. The
 * constructor stores eight dump switches, turns a comma-separated engine list into engine names,
 * opens the output file and starts a background thread that runs begin. begin connects to each
 * engine in turn, sends the pool-dump request with those switches and appends each answer or error
 * under the engine's name. Counters shared by all instances feed reportStatistics until
 * clearStatistics resets them.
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

public class FileDumpPools
{    
    /**
     * Shared trace switch: when true, each parsing and gathering step is printed to standard
     * output.
     */
    private static boolean classBugs = false;

    /**
     * Totals for instances created, engines contacted and engine calls that threw, since class
     * load or the last clearStatistics.
     */
    private static int numFileDumpPools = 0;
    private static int numFileDumpPoolsEngine = 0;
    private static int numFileDumpPoolsEngineException = 0;

    private static Date lastClearedStatistics = null;
    private static int numReportStatistics = 0;

    /**
     * Dotted name passed to every engine's dump request; its last segment also names the output
     * file.
     */
    private String path;
    /**
     * Filled by the constructor and then read only by the worker thread; a node token listed twice
     * is added and dumped twice.
     */
    private List<String> reportEngines = new LinkedList<String>();
    /**
     * Closed in the constructor on the early return, otherwise by begin once every engine is done.
     */
    private PrintWriter pw;

    /**
     * Eight switches kept as given and passed unchanged, in this order, to each engine's dump
     * request.
     */
    private boolean doPing;
    private boolean doClock;
    private boolean doPeriodic;
    private boolean doEmpty;
    private boolean doEntries;
    private boolean doStats;
    private boolean doTroubles;
    private boolean doDetails;

    /**
     * engineList and path must not be null, since both are used before any check; tokens are
     * trimmed and upper-cased before matching.
     */
    public FileDumpPools(String engineList, String path, boolean doPing, boolean doClock, boolean doPeriodic, boolean doEmpty, boolean doEntries, boolean doStats, boolean doTroubles, boolean doDetails)
        {
        if( classBugs )
            System.out.println(toString() + "engineList: " + engineList + ", path: " + path);
        
        numFileDumpPools++;
        
        this.doPing = doPing;
        this.doClock = doClock;
        this.doPeriodic = doPeriodic;
        this.doEmpty = doEmpty;
        this.doEntries = doEntries;
        this.doStats = doStats;
        this.doTroubles = doTroubles;
        this.doDetails = doDetails;

        boolean wantDAE = false;
        boolean wantDUE = false;
        boolean wantDCE = false;
        boolean wantDSE = false;
        boolean wantDPE = false;

        // Splits on commas only, so "DUE, node1" gives "DUE" and "NODE1" after trimming; an empty
        // list yields no tokens.
        StringTokenizer tokenizer = new StringTokenizer(engineList.trim(), ",", false);
        // Collects a line per unrecognised token so they can be written once the file exists.
        StringBuffer sb = new StringBuffer();

        while( tokenizer.hasMoreTokens() )
            {
            String token = tokenizer.nextToken().trim().toUpperCase();

            if( classBugs )
                System.out.println(toString() + " token: " + token);

            // ALL raises every family flag; the engines themselves are picked from the operational
            // list after the loop.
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
                // A token that is not a family is treated as one node name; if the lookup returns
                // null it is noted in the file and skipped.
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
        // Takes the part after the last dot, e.g. "a.b.Pool" gives "Pool"; a path with no dot is
        // kept whole because lastIndexOf gives -1.
        String fileName = path.substring(path.lastIndexOf(".")+1);
        // Commas in the engine list become underscores in the name ("ALL" stays "ALL", "DAE,DCE"
        // becomes "DAE_DCE"), followed by the current date text.
        pw = Monitor.daePrintWriter("stats", "DumpPools_", fileName + "_" + engineList.replace(',','_') + "_" + new Date().toString() + ".txt", 25, 30);
        if( sb.length() != 0 ) 
            pw.print(sb);
        
        if( classBugs )
            System.out.println(toString() + "DAE: " + wantDAE + ", DUE: " + wantDUE + ", DCE: " + wantDCE + ", DSE: " + wantDSE + ", wantDPE: " + wantDPE);

        // Each operational engine is added at most once, when its name starts with the prefix of a
        // selected family.
        for( AcnetNodeInfo ani : AcnetNodeInfo.getOperationalEngines() )
            {
            String engineName = ani.toString();
            if( classBugs )
                System.out.println(toString() + "checking engine: " + engineName);
            if( engineName.startsWith("DAE") && wantDAE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DUE") && wantDUE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DCE") && wantDCE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DSE") && wantDSE )
                reportEngines.add(ani.toString());
            else if( engineName.startsWith("DPE") && wantDPE )
                reportEngines.add(ani.toString());
            }

        // With nothing to query, the file receives any error lines plus this notice and is closed
        // here; no worker thread starts.
        if( reportEngines.size() == 0 )
            {
            System.out.println(toString() + "nothing to gather from " + engineList);
            pw.println(toString() + "nothing to gather from " + engineList);
            pw.close();
            return;
            }

        // Alphabetical order sets the sequence in which engines are dumped and written.
        Collections.sort(reportEngines);
        if( classBugs )
            System.out.println(toString() + "engine list size: " + reportEngines.size());

        // The worker thread takes over pw; the constructor returns without waiting for any engine.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
                {Thread.currentThread().setName(FileDumpPools.this.toString()); begin();}
        });
        thread.start();
        }

    private void begin()
        {
        long startTime = System.currentTimeMillis();
        DaqUser userFromWho = null;
        // Engines are handled one at a time, so the total time is the sum of every connect, dump
        // and disconnect.
        for( String enginePrefix : reportEngines )
            {
            try
                {
                if( classBugs )
                    System.out.println(toString() + enginePrefix + ", " + path);
                
                numFileDumpPoolsEngine++;

                // Connect to one engine
                userFromWho = DaqWho.getEngineDaqUser("FileDumpPools_" + enginePrefix.toString(), enginePrefix);

                // A throw here or from the connect is logged to the console and the file, and the
                // loop continues with the next engine.
                String result = userFromWho.getDumpPools("DaeBug", "dumpPools", path, doPing, doClock, doPeriodic, doEmpty, doEntries, doStats, doTroubles, doDetails);

                if( classBugs )
                    System.out.println(result);

                // Each block in the file is the engine name on its own line followed by the dump
                // text.
                pw.println("Engine: " + enginePrefix + "\r\n" + result);
                }
            catch( Exception e )
                {
                numFileDumpPoolsEngineException++;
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
                    // Clearing the reference stops a failed connect to the next engine from
                    // disconnecting this one again in the finally block.
                    userFromWho = null;
                    }
                }
            }
        // Closing here completes the file only after the last engine has answered or failed.
        pw.close();
        System.out.println(toString() + "finished in " + (System.currentTimeMillis() - startTime) + " mSecs");
        }

    public String toString()
        {
        return "FileDumpPools ";
        }

    public static void setClassBugs(boolean bool)
        {classBugs = bool;}

    public static boolean isClassBugs()
        {return classBugs;}

    /**
     * Counter lines are written only when nonzero; numReportStatistics is raised first, so it is
     * always listed.
     */
    public static String reportStatistics()
        {
        numReportStatistics++;

        StringBuffer b = new StringBuffer();

        b.append("\r\nFileDumpPools:");

        if( numFileDumpPools != 0 )
            b.append("\r\n\tnumFileDumpPools: " + numFileDumpPools);

        if( numFileDumpPoolsEngine != 0 )
            b.append("\r\n\tnumFileDumpPoolsEngine: " + numFileDumpPoolsEngine);

        if( numFileDumpPoolsEngineException != 0 )
            b.append("\r\n\tnumFileDumpPoolsEngineException: " + numFileDumpPoolsEngineException);

        if( lastClearedStatistics != null )
            b.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

        if( numReportStatistics != 0 )
            b.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        b.append("\r\n");

        return b.toString();
        }

    /**
     * numReportStatistics is not reset and keeps counting across clears.
     */
    public static void clearStatistics()
        {
        lastClearedStatistics = new Date();
        
        numFileDumpPools = 0;
        numFileDumpPoolsEngine = 0;
        numFileDumpPoolsEngineException = 0;
        }
}
