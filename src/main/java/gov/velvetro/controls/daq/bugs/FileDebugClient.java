/*
 * Gathers debug-client output from a chosen set of data acquisition engines into one text file.
 * The constructor turns a comma-separated engine list into engine names, opens the output file,
 * then starts a background thread running begin. begin connects to each engine in turn, asks it
 * for debug output on the given path using the stored type, subtype and debug string, and appends
 * each answer or error. Counters shared by all instances feed reportStatistics until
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

public class FileDebugClient
{    
    /**
     * When true, parsing and gathering progress is traced to standard output; one switch shared by
     * every instance.
     */
    private static boolean classBugs = false;

    /**
     * Counts instances created, engines contacted, and engine calls that threw, since class load
     * or the last clearStatistics.
     */
    private static int numFileDebugClient = 0;
    private static int numFileDebugClientEngine = 0;
    private static int numFileDebugClientEngineException = 0;

    private static Date lastClearedStatistics = null;
    private static int numReportStatistics = 0;

    /**
     * Dotted name sent to each engine; its part after the last dot also goes into the output file
     * name.
     */
    private String path;
    /**
     * Engine names to query, filled by the constructor and then read only by the worker thread; a
     * node token given twice is added twice and queried twice.
     */
    private List<String> reportEngines = new LinkedList<String>();
    /**
     * Opened in the constructor and closed there when nothing is to be gathered, otherwise closed
     * by begin on the worker thread.
     */
    private PrintWriter pw;

    private int typeCode;
    private int subTypeCode;
    private String debugString;

    /**
     * engineList and path must not be null, since both are dereferenced before any check; tokens
     * are trimmed and upper-cased, so " dae , all " is accepted.
     */
    public FileDebugClient(String engineList, String path, int typeCode, int subTypeCode, String debugString)
        {
        if( classBugs )
            System.out.println(toString() + "engineList: " + engineList + ", path: " + path);
        
        numFileDebugClient++;
        
        this.typeCode = typeCode;
        this.subTypeCode = subTypeCode;
        this.debugString = debugString;

        boolean wantDAE = false;
        boolean wantDUE = false;
        boolean wantDCE = false;
        boolean wantDSE = false;
        boolean wantDPE = false;

        // Example: "DAE, node1" gives the tokens "DAE" and "NODE1"; the first sets wantDAE, the
        // second is looked up as a single node.
        StringTokenizer tokenizer = new StringTokenizer(engineList.trim(), ",", false);
        // Holds one line per unknown token until the output file is open.
        StringBuffer sb = new StringBuffer();

        while( tokenizer.hasMoreTokens() )
            {
            String token = tokenizer.nextToken().trim().toUpperCase();

            if( classBugs )
                System.out.println(toString() + " token: " + token);

            // Family tokens only set flags here; the matching engines are added after the loop
            // from the operational list.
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
                // Any other token is taken as one node name; an unknown one is noted in the file
                // and parsing goes on.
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
        // Keeps the text after the last dot, so "a.b.Foo" gives "Foo"; with no dot lastIndexOf
        // returns -1 and the whole path is kept.
        String fileName = path.substring(path.lastIndexOf(".")+1);
        // The name joins that part, the engine list with commas turned to underscores ("DAE,DUE"
        // becomes "DAE_DUE"), and the current date text.
        pw = Monitor.daePrintWriter("stats", "DebugClient_", fileName + "_" + engineList.replace(',','_') + "_" + new Date().toString() + ".txt", 25, 30);
        if( sb.length() != 0 ) 
            pw.print(sb);
        
        if( classBugs )
            System.out.println(toString() + "DAE: " + wantDAE + ", DUE: " + wantDUE + ", DCE: " + wantDCE + ", DSE: " + wantDSE + ", wantDPE: " + wantDPE);

        // The else-if chain adds each operational engine at most once, and only when its name
        // starts with a selected family prefix.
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

        // An empty or wholly invalid list still leaves a file holding the error lines and this
        // notice, and no thread is started.
        if( reportEngines.size() == 0 )
            {
            System.out.println(toString() + "nothing to gather from " + engineList);
            pw.println(toString() + "nothing to gather from " + engineList);
            pw.close();
            return;
            }

        // Alphabetical order fixes the order in which engines are queried and written to the file.
        Collections.sort(reportEngines);
        if( classBugs )
            System.out.println(toString() + "engine list size: " + reportEngines.size());

        // The constructor returns once the thread starts; all gathering and the close of pw happen
        // on that thread, named after toString.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
                {Thread.currentThread().setName(FileDebugClient.this.toString()); begin();}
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
                
                numFileDebugClientEngine++;

                // Connect to one engine
                userFromWho = DaqWho.getEngineDaqUser("FileDebugClient", enginePrefix);

                // Blocking call; any exception from connecting or from this request goes to the
                // catch, which logs it and moves on to the next engine.
                String result = userFromWho.getDebugClient("DaeBug", "debugClient", path, typeCode, subTypeCode, debugString);

                if( classBugs )
                    System.out.println(result);

                pw.println("Engine: " + enginePrefix + "\r\n" + result);
                }
            catch( Exception e )
                {
                numFileDebugClientEngineException++;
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
                    // Resetting to null means that if connecting to the next engine fails, the
                    // finally block does not disconnect this engine a second time.
                    userFromWho = null;
                    }
                }
            }
        // Closing after the last engine is what completes the file.
        pw.close();
        System.out.println(toString() + "finished in " + (System.currentTimeMillis() - startTime) + " mSecs");
        }

    public String toString()
        {
        return "FileDebugClient ";
        }

    public static void setClassBugs(boolean bool)
        {classBugs = bool;}

    public static boolean isClassBugs()
        {return classBugs;}

    /**
     * Each counter line appears only when nonzero; numReportStatistics is raised first, so its
     * line always shows.
     */
    public static String reportStatistics()
        {
        numReportStatistics++;

        StringBuffer b = new StringBuffer();

        b.append("\r\nFileDebugClient:");

        if( numFileDebugClient != 0 )
            b.append("\r\n\tnumFileDebugClient: " + numFileDebugClient);

        if( numFileDebugClientEngine != 0 )
            b.append("\r\n\tnumFileDebugClientEngine: " + numFileDebugClientEngine);

        if( numFileDebugClientEngineException != 0 )
            b.append("\r\n\tnumFileDebugClientEngineException: " + numFileDebugClientEngineException);

        if( lastClearedStatistics != null )
            b.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

        if( numReportStatistics != 0 )
            b.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        b.append("\r\n");

        return b.toString();
        }

    /**
     * numReportStatistics is left alone, so it keeps counting calls across clears.
     */
    public static void clearStatistics()
        {
        lastClearedStatistics = new Date();
        
        numFileDebugClient = 0;
        numFileDebugClientEngine = 0;
        numFileDebugClientEngineException = 0;
        }
}
