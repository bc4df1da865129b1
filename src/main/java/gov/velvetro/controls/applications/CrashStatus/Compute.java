/*
 * Loads a crash-status setup and parses the display and graph directives held in an FSM's
 * expression text. It also formats values, and stores and reads back the resulting logs. getSetup
 * builds an FsmEmulator and FsmDisplay from either a database row or a file, and records the FSM's
 * id and source in the static fields. parse walks the actions of state 0 after the first and turns
 * each one into a CrashSetup, using device and its field helpers, with end finding where each
 * field stops. addLog writes one tagged record as rows of 100 characters, and getLog joins those
 * rows back into records sorted by time.
 */
package gov.velvetro.controls.applications.CrashStatus;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Compute {
    
    /**
     * Static and shared by every caller. getSetup first sets it from the database row to choose
     * which FSM to read, then replaces it with the loaded emulator's own id.
     */
    public static int fsmID = 0; // the database identifier of the FSM
    /**
     * True after a database load and false after a file load. It is left unchanged when the setup
     * row is missing.
     */
    public static boolean isPersistent = false; // flag for a persistent FSM
    
    public static boolean loggingOn = false;
    
    /**
     * An empty path selects the database, and any other path is read as a file. The result is
     * {emulator, di, period, nData, nParam} with the numbers as strings, so with no setup row the
     * caller gets the defaults -1, 500, 128 and 0. Exceptions are printed, and the objects built
     * so far are still returned.
     */
    public static Object[] getSetup    (String path) {
        
        FsmEmulator fsm = new FsmEmulator();
        FsmDisplay dsp = new FsmDisplay();
        
        int      di      = -1;
        int      period  = 500; // time between status update
        int      nData   = 128; // number of readings in a graph
        int      nParam  = 0 ;  // number of parameters in a device set
        
        try {
            
            // --- Check if instructions reside in the db
            
            if ("".equals(path)) {
                
                // must be from the database   
                double[] setup = null;
                // A failed query is treated the same as an empty result and falls through to the
                // default return.
                try {
                    setup = FsmDataBaseHandler.read("SELECT * FROM APPDB.CARMICHAEL.CRASH_SETUP",
                            new int[] { +2,1, +2,2, +2,3, +2,4, +2,5 });
                } catch (Exception ex) { }
                
                // This early return skips mapDspToFsm and the final fsmID update, so fsmID keeps
                // its previous value.
                if (setup == null || setup.length == 0) {
                    return new Object[] { fsm, "" + di, "" +  period, "" +  nData, "" + nParam } ;
                }
                // The five setup columns arrive as doubles in the order they are read and are cast
                // to int, dropping any fraction.
                di      = (int) setup[0];
                fsmID   = (int) setup[1];
                period  = (int) setup[2];
                nData   = (int) setup[3];
                nParam  = (int) setup[4];
                
                // --- get the FSM
                
                // read the coded text
                double data[][] = FsmDataBaseHandler.read(1,fsmID);
                
                // expand the code into arrays and strings
                int[] idx = { fsm.expand(data[0],0), dsp.expand(data[1],0) };
                
                isPersistent = true;
                
            } else {
                
                // read from a file
                
                Object[] result = ComputeThread.getFile(path);
                
                // getFile returns the emulator at index 0 and the display at index 1.
                fsm = (FsmEmulator) result[0];
                dsp = (FsmDisplay)  result[1];
                
                isPersistent = false;
            }
            
            ComputeThread.mapDspToFsm(fsm,dsp);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // This replaces the database value read above, so after the call fsmID matches the
        // emulator that is returned.
        fsmID = fsm.getId();
        
        return new Object[] { fsm, "" + di, "" + period, "" + nData, "" + nParam } ;
        
    }
    
    
    /**
     * Parses each action of state 0 from index 1 upward, one CrashSetup each, and returns {error,
     * list, log}. The loop stops after the first state whose text gives an error, and that state
     * is still added to the list. A thrown exception also stops the loop, its message becomes the
     * error, and the states parsed so far are kept.
     */
    public static Object parse(FsmEmulator fsm) {
        
        String error = "";
        
        Vector parsed = new Vector();
        
        // Shared by all states. Keys are Datum:state:graph:device, all zero-based, and values are
        // the nine-field device arrays.
        HashMap log = new HashMap();
        
        try {
            
            // Action 0 is skipped. An empty error string is the only success value.
            for (int aa = 1; "".equals(error) && aa < fsm.getState(0).getNactions(); aa++) {
                
                CrashSetup cs = new CrashSetup();
                
                Object[] res = (Object[]) parse (fsm, log, aa);
                
                cs.id             = aa;
                error             = (String) res[0];
                cs.status         = (String) res[1];
                cs.color          = (String) res[2];
                cs.paramDisplay   = (Vector) res[3];
                cs.paramGraph     = (Vector) res[4];
                cs.instruction    = (Vector) res[5];
                
                parsed.add(cs);
                
            }
        } catch (Exception ex) {
            error = ex.getMessage();
        }
        
        return new Object[] { error, parsed, log };
        
    }
    
    
    /**
     * Sorts the expression lines of action aa's first output by prefix. STATUS and COLOR set
     * single strings, DISPLAYn adds or extends display n, GRAPHn adds a device to graph n, and any
     * comment line after INSTRUCTIONS becomes an instruction. A rule break such as too many inputs
     * or an unknown device sets the error and ends the loop at that line.
     */
    public static Object parse(FsmEmulator fsm, HashMap log, int aa) throws Exception {
        
        String  error  = "";
        String  status = "";
        String  color  = "";
        Vector  pd     = new Vector(); // display parameters
        Vector  pg     = new Vector(); // graph parameters
        Vector  in     = new Vector(); // instructions
        
        try {
            
            String[] lines = fsm.getState(0).getAction(aa).getOutput(0).getFunction().getExpression();
            
            boolean isInstr = false;
            
            // Each display line may hold at most four $ references, counted on that line alone.
            int maxIN = 4;
            
            for (int ii = 0; "".equals(error) && ii < lines.length; ii++) {
                
                // substring(9) and substring(8) drop the prefix, so //STATUS: Ready gives Ready.
                if      (lines[ii].startsWith("//STATUS:")) 
                    status = lines[ii].substring(9).trim();
                
                else if (lines[ii].startsWith("//COLOR:")) 
                    color = lines[ii].substring(8).trim();
                
                else if (lines[ii].startsWith("//DISPLAY")) {
                    
                    int[] idx = { lines[ii].indexOf("//DISPLAY"), lines[ii].indexOf(":") };
                    // The display number is the text between the prefix and the first colon. For
                    // //DISPLAY2: T=$0 it is 2, and the data is T=$0.
                    int    dsp = Integer.parseInt(lines[ii].substring(idx[0]+9,idx[1]).trim());
                    String dat = lines[ii].substring(idx[1]+1).trim();
                    
                    if (count(dat,"$") > maxIN) error = "ERROR: Parsing State " + aa + " : DISPLAY " + dsp + "  : MAX Inputs (" + maxIN + ") Exceeded";
                    
                    // A number already in use extends that display, joined by a space. Any larger
                    // number appends a new display and an empty graph list at the end, so display
                    // numbers are expected in order from 1.
                    if (dsp <= pd.size()) {
                        pd.setElementAt( (String) pd.get(dsp-1) + " " + dat, dsp-1);
                    } else {
                        pd.add(dat);
                        pg.add(new Vector());
                    }
                    
                } else if (lines[ii].startsWith("//GRAPH")) {
                    
                    int[] idx = { lines[ii].indexOf("//GRAPH"), lines[ii].indexOf(":") };
                    int    gra = Integer.parseInt(lines[ii].substring(idx[0]+7,idx[1]).trim());
                    // Graph n uses the list created by display n, so a GRAPH line before its
                    // DISPLAY line throws and fails the whole state.
                    Vector vec = (Vector) pg.get(gra-1);
                    
                    String   dev = lines[ii].substring(idx[1]+1).trim();
                    // These defaults remain only in fields that device leaves unset when it fails
                    // part way.
                    String[] dat = { "Z:DEVICE", "0", "0", "4", "1", "","","","" };
                    // A device text starting with none is skipped entirely: it is not logged,
                    // named or checked.
                    boolean  ok  = !dev.startsWith("none");
                    
                    if (ok) {
                        
                        // parse the text
                        device (dev,dat);
                        
                        // save under mapped name
                        log.put("Datum:" + (aa-1) + ":" + (gra-1) + ":" + vec.size(), dat);
                        
                        // Graph entries are named x.1, x.2 in the order they are added. The log
                        // key uses the size before adding, so the first device of graph 1 in state
                        // 1 is Datum:0:0:0.
                        vec.add("x." + (vec.size()+1));
                        
                        // check device
                        if (DeviceNameIndex.deviceNameToIndex(dat[0]) == -1) error = "ERROR: Parsing State " + aa + " : GRAPH " + gra + "  : Invalid Device " + dat[0];
                        
                    }
                    
                } else if (lines[ii].startsWith("//INSTRUCTIONS:")) {
                    
                    isInstr = true;
                    
                } else if (lines[ii].startsWith("//") && isInstr) {
                    
                    // Only lines after the INSTRUCTIONS marker are taken, with the two leading
                    // slashes removed. Unrecognised lines before it are ignored.
                    in.add(lines[ii].substring(2));
                    
                }
                
            }
        } catch (Exception ex) {
            // Any runtime failure, such as a bad number or a missing graph list, is rethrown with
            // the state number prefixed.
            throw new Exception("ERROR: Parsing State " + aa + " : " + ex.toString());   
        }
        
        return new Object[] { error, status, color, pd, pg, in };
        
    }
    
    
    
    /**
     * Each $k is replaced by data[k+1] formatted by precision, and data[0] is not used. Example:
     * T=$0 with data {0, 3.14159} and nPrec 2 gives T=3.14.
     */
    public static String replace (int nPrec, String text, double[] data) {
        
        // replace the allocated text
        for (int ii = 1; ii < data.length; ii++) {          
            
            // replace the positional reference with the allocated text
            text = text.replace("$" + (ii-1), precision(data[ii], nPrec));
            
        }
        
        return text;   
    }
    
    
    /**
     * Each search resumes one character after the last match. count("$0+$1", "$") is 2, and no
     * match gives 0.
     */
    public static int count (String text, String find) {
        
        int cnt = 0;
        int mat = text.indexOf(find);
        
        while (mat >= 0) {
            mat = text.indexOf(find,mat+1); cnt++;
        }
        
        return cnt;
    }
    
    
    /**
     * Every element, the last included, is followed by a newline. An empty vector gives an empty
     * string.
     */
    public static String text (Vector data) {
        
        String text = "";
        for (int ii = 0; ii < data.size(); ii++) {
            text = text.concat( ((String) data.get(ii)) + "\n");
        }
        
        return text;        
    }
    
    
    /**
     * Each element must be a String array, and its entries are written one per line in order.
     */
    public static String plotText (Vector data) {
        
        String text = "";
        
        for (int ii = 0; ii < data.size(); ii++) {
            
            String[] entry = (String[]) data.get(ii);
            
            for (int jj = 0; jj < entry.length; jj++) {
                text = text.concat(entry[jj] + "\n");
            }
            
        }
        
        return text;
    }
    
    
    
    /**
     * StringTokenizer skips empty tokens, so blank lines are dropped and each kept line is
     * trimmed.
     */
    public static Vector vector (String text) {
        
        Vector data = new Vector();
        
        StringTokenizer nzer = new StringTokenizer(text,"\n");
        
        while (nzer.hasMoreTokens()) {
            
            data.add(nzer.nextToken().trim());
            
        }
        return data;
    }
    
    
    public static Vector plotVector (String text) {
        
        // Lines are grouped ten to an array. For example, 23 lines give three arrays, the last
        // holding three lines and seven nulls.
        int nPLT = 10;
        
        Vector data = new Vector();
        
        StringTokenizer nzer = new StringTokenizer(text,"\n");
        
        String[] add = null;
        int      nn  = 0;
        
        while (nzer.hasMoreTokens()) {
            
            String token = nzer.nextToken().trim();
            
            if (nn == 0) {
                add = new String[nPLT];
                data.add(add);
            }
            
            add[nn] = token;
            
            nn = (nn + 1) % nPLT;
            
        }
        
        return data;        
    }
    
    
    
    /**
     * Truncates the fraction to nPrec digits rather than rounding it, and keeps any exponent.
     * Example: 1.23456E-5 with nPrec 2 gives 1.23E-5, and 2.999 gives 2.99. NaN and infinities are
     * returned as Java prints them.
     */
    public static String precision (final double value, int nPrec) {
        
        String result = "" + value;
        
        if (Double.isNaN(value) || Double.isInfinite(value)) return result;
        
        int    exp    = result.indexOf("E");
        String suffix = exp >= 0 ? result.substring(exp) : "";
        if (exp >= 0) result = result.substring(0, exp);
        
        // Java's string form of a finite double always contains a dot, so the split always yields
        // a fraction part. nPrec 0 leaves a trailing dot, as in 5.
        String text = result.replace(".",",");
        
        String[] split = text.split(",");
        
        return split[0] + "." + split[1].substring(0, Math.min(nPrec,split[1].length())) + suffix;
        
    }
    
    
    
    
    /**
     * Returns the file's lines, each ending in a newline. If a read fails, it returns whatever was
     * read before the failure, which is an empty string when the file cannot be opened.
     */
    public static String read  (String path) {
        
        String data = "";
        
        try {
            
            BufferedReader inputStream = null;
            
            try {
                inputStream = new BufferedReader(new FileReader(path));
                
                String c = "";
                while ((c = inputStream.readLine()) != null) {
                    
                    data = data.concat(c + "\n");
                    
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            
        } catch (Exception ex) { }
        
        return  data;     
    }
    
    
    
    /**
     * Fills the nine fields of data from a device text: name, kind code, offset, length, index,
     * logger, start, period and tolerance. The name ends at the first marker, space, newline or $.
     * Example: M:OUTTMP[2],O4,L8 gives name M:OUTTMP, kind 0, offset 4, length 8 and index -3.
     */
    public static void device (String text, String[] data) {
        
        try {
            int[] find = { text.indexOf("["),
                    text.indexOf(",O"),
                    text.indexOf(",L"),
                    text.indexOf(",DLOGGER"),
                    text.indexOf(",START"),
                    text.indexOf(",PERIOD"),
                    text.indexOf(",TOL"),
                    text.indexOf(" "),
                    text.indexOf("\n"),
                    text.indexOf("$")     };
            
            int end = end (0,find,text.length());
            
            String src = text.substring(0, end);
            
            // Both _ and # become colons in the stored name. The kind code below is taken from the
            // raw name.
            data[0] = src.replace("_",":").replace("#",":");
            // The kind code is -1 if the raw name holds #, else 1 if it holds _, else 0 if it
            // holds a colon, else -2.
            data[1] = src.indexOf("#") >= 0 ? "-1" : (src.indexOf("_") >= 0 ? "1" : (src.indexOf(":") >= 0 ? "0" : "-2"));
            data[2] = offset (text);
            data[3] = length (text);
            data[4] = numidx (text);
            data[5] = logger (text);
            data[6] = start  (text);
            data[7] = period (text);
            data[8] = tolerance(text);
            
        } catch (Exception ex) { ex.printStackTrace(); }
        
        
    }
    
    
    /**
     * Each field helper takes the text after its marker, up to the earliest later marker, space,
     * newline or $. It returns its default when the marker is missing or lies past that stop. Here
     * the default is 0.
     */
    public static String offset (String text) {
        
        String offset = "0";
        
        try {
            int[] find = { text.indexOf(",O"),
                    text.indexOf(",L"),
                    text.indexOf(",DLOGGER"),
                    text.indexOf(" "),
                    text.indexOf("\n"),
                    text.indexOf("$")     };
            
            int end = end (1,find,text.length());
            
            offset = (find[0] >= 0 && find[0] < end) ? text.substring(find[0] + 2,end) : offset;
            
        } catch (Exception ex) { ex.printStackTrace(); }
        
        return offset;
        
    }
    
    
    public static String length (String text) {
        
        String length = "0";
        
        try {
            int[] find = { text.indexOf(",L"),
                    text.indexOf(",DLOGGER"),
                    text.indexOf(" "),
                    text.indexOf("\n"),
                    text.indexOf("$")    };
            
            int end = end (1,find,text.length());
            
            length = find[0] >= 0 && find[0] < end ? text.substring(find[0] + 2,end) : length;
            
        } catch (Exception ex) { ex.printStackTrace(); }  
        
        return length;
        
    }
    
    
    public static String numidx (String text) {
        
        String numidx = "1";
        
        try {
            int[] find = { text.indexOf("["),
                    text.indexOf("]"),
                    text.indexOf("\n"),
                    text.indexOf("$")     };
            
            int end = end (2,find,text.length());
            
            // The bracketed number n becomes -n-1, so [0] gives -1. Without both brackets before
            // the stop the default 1 is kept, and a non-number is printed and also leaves 1.
            numidx = find[0] >= 0 && find[0] < end && find[1] >= 0 && find[1] < end ? "" + (-Integer.parseInt(text.substring(find[0] + 1, find[1])) - 1) : numidx;
            
        } catch (Exception ex) { ex.printStackTrace(); }
        
        return numidx;
        
    }
    
    
    public static String logger (String text) {
        String logger = "";
        
        try {
            int[] find = { text.indexOf(",DLOGGER"),
                    text.indexOf(",START"),
                    text.indexOf(",PERIOD"),
                    text.indexOf(",TOL"),
                    text.indexOf(" "),
                    text.indexOf("\n"),
                    text.indexOf("$")     };
            
            int end = end (1,find,text.length());
            
            // The value starts eight characters after the marker, just past ,DLOGGER. START,
            // PERIOD and TOL below skip 6, 7 and 4 characters in the same way.
            logger = find[0] >= 0 && find[0] < end ? text.substring(find[0] + 8, end) : logger;
        } catch (Exception ex) { ex.printStackTrace(); }         
        
        return logger;  
    }
    
    
    public static String start (String text) {
        String start = "NOW";
        
        try {
            int[] find = { text.indexOf(",START"),
                    text.indexOf(",PERIOD"),
                    text.indexOf(",TOL"),
                    text.indexOf(" "),
                    text.indexOf("\n"),
                    text.indexOf("$")     };
            
            int end = end (1,find,text.length());
            
            start = find[0] >= 0 && find[0] < end ? text.substring(find[0] + 6, end) : start;
        } catch (Exception ex) { ex.printStackTrace(); }         
        
        return start;  
    }
    
    
    public static String period (String text) {
        String period = "60";
        
        try {
            int[] find = { text.indexOf(",PERIOD"),
                    text.indexOf(",TOL"),
                    text.indexOf(" "),
                    text.indexOf("\n"),
                    text.indexOf("$")     };
            
            int end = end (1,find,text.length());
            
            period = find[0] >= 0 && find[0] < end ? text.substring(find[0] + 7, end) : period;
        } catch (Exception ex) { ex.printStackTrace(); }         
        
        return period;  
    }  
    
    
    public static String tolerance (String text) {
        String tol = "0.01";
        
        try {
            int[] find = { text.indexOf(",TOL"),
                    text.indexOf(" "),
                    text.indexOf("\n"),
                    text.indexOf("$")     };
            
            int end = end (1,find,text.length());
            
            tol = find[0] >= 0 && find[0] < end ? text.substring(find[0] + 4, end) : tol;
        } catch (Exception ex) { ex.printStackTrace(); }         
        
        return tol;  
    }  
    
    
    
    /**
     * Returns the smallest non-negative index in find from position start on, or length when none
     * is found. Starting at 1 lets each helper skip its own marker at find[0].
     */
    private static int end (int start, int[] find, int length) {
        
        int end = length;
        
        for (int ii = start; ii < find.length; ii++) end = find[ii] >= 0 ? (end == 0 ? find[ii] : Math.min(end,find[ii])) : end;
        
        return end;
        
    }
    
    
    /**
     * add[0] must parse as a long time. add[1] to add[6] are wrapped in ID, ST, CL, PD, PG and IN
     * tags, in that order, which is the order getLog relies on when splitting records back.
     */
    public static void addLog  (int fsmID, String[] add) {
        
        long time = Long.parseLong(add[0]);
        
        String[] head = { "<ID>","</ID>",  "<ST>","</ST>",  "<CL>","</CL>",  "<PD>","</PD>",  "<PG>","</PG>",  "<IN>","</IN>" };
        
        String data = "";
        
        // --- get the data fields into the data string
        
        for (int ii = 0; ii < head.length/2; ii++) {
            
            data = data + head[2 * ii + 0] + add[ii+1] + head[2 * ii + 1];
            
        }
        
        // --- put the data into the database by breaking the data into substrings of length 100
        
        try {
            
            String sql = "BEGIN TRAN ";
            
            // This is ceiling division: 250 characters give three rows of 100, 100 and 50,
            // numbered 0 to 2. An empty record gives no rows, but the transaction is still sent.
            int nIn = data.length() / 100 + (data.length() % 100 == 0 ? 0 : 1);
            
            for (int ii = 0; ii < nIn; ii++) {
                
                int s = 100 * ii;
                int e = Math.min(100 * (ii + 1), data.length());
                
                // double any quote so the text stays inside the string literal
                String text = data.substring(s, e).replace("\"", "\"\"");
                
                // Quotes are doubled after slicing, so a row holds at most 100 source characters
                // and a doubled pair never straddles two rows.
                sql = sql + "INSERT INTO APPDB.CARMICHAEL.CRASH_LOG VALUES( " + CrashStatus.APP_ID + " , " + time + " , " + fsmID + " , " + ii + " , \"" + text + "\" ) ";
                
            }
            
            sql = sql + "COMMIT TRAN";
            
            FsmDataBaseHandler.write(sql);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        
    }
    
    
    /**
     * Returns, in ascending time order, one array per stored record between start and end for this
     * fsmID. Each array has the layout addLog takes: the time string, then six fields. Errors are
     * printed, and the records built so far are returned.
     */
    public static Vector getLog (int fsmID, long start, long end) {
        
        Vector found = new Vector();
        
        try {
            String sql = "SELECT * FROM APPDB.CARMICHAEL.CRASH_LOG WHERE timeID BETWEEN " + start + " AND  " + end + " AND fsmID = " + fsmID + " ORDER BY timeID, rowID";
            
            Vector data = FsmDataBaseHandler.readString (sql, new int[] { +5,2, +2,3, +2,4, +6,5 } );
            
            // --- refactor to hash
            
            HashMap map = new HashMap();
            
            // The read yields four values per row in one flat list. Only the first, the time, and
            // the fourth, the text, are used, and rows with the same time are joined in rowID
            // order to rebuild the tagged record.
            for (int ii = 0; ii < data.size() / 4; ii++) {
                
                int jj = 4 * ii;
                
                long timeID = (long) Double.parseDouble( (String) data.get(jj + 0) );
                String value =  (String) data.get(jj + 3);
                String text = map.containsKey("" + timeID) ? (String) map.get("" + timeID) : "";
                
                // Trailing spaces are stripped from each row before joining.
                map.put("" + timeID, text + trim(value));
                
            }
            
            String[] times = new String[map.keySet().size()];
            
            Iterator iter = map.keySet().iterator();
            
            int ii = 0; 
            
            while (iter.hasNext()) {
                times[ii] = (String) iter.next(); ii++;
            }
            
            // --- order list of times
            
            order (times);
            
            // --- split each entry into its fields
            
            for (int kk = 0; kk < times.length; kk++) {
                
                String key = times[kk];
                String text = (String) map.get(key);
                
                String[] head = { "<ID>","</ID>",  "<ST>","</ST>",  "<CL>","</CL>",  "<PD>","</PD>",  "<PG>","</PG>",  "<IN>","</IN>" };
                
                String[] add = new String[head.length/2+1];
                
                add[0] = key;
                
                for (int jj = 1; jj < add.length; jj++) {
                    
                    // Each field is the text between its opening and closing tag. A missing tag
                    // gives a bad index, the exception ends the loop, and the records already
                    // added are returned.
                    int[] idx = { text.indexOf(head[2*jj-2]) + head[2*jj-2].length(), text.indexOf(head[2*jj-1]) };
                    
                    add[jj] = text.substring(idx[0], idx[1]);
                    
                }
                
                found.add(add);
                
            }
            
        } catch (Exception ex) { ex.printStackTrace(); }
        
        return found;
        
    }
    
    
    /**
     * Sorts the time strings numerically in place, so 9 comes before 10, unlike a string sort. If
     * any string does not parse as a long, the array is left as it was.
     */
    private static void order(String[] times) {
        
        try {
            long[] in = new long[times.length];
            
            for (int ii = 0; ii < in.length; ii++) in[ii] = Long.parseLong(times[ii]);
            
            for (int ii = 0; ii < in.length-1; ii++) {
                for (int jj = ii+1; jj < in.length; jj++) {
                    if (in[ii] > in[jj]) { long t = in[ii]; in[ii] = in[jj]; in[jj] = t; }
                }
            }
            
            for (int ii = 0; ii < in.length; ii++) times[ii] = "" + in[ii];
            
        } catch (Exception ex) { ex.printStackTrace(); }
        
    }
    
    
    // strips trailing spaces
    private static String trim(String text) {
        
        // Only the space character counts, so tabs and leading spaces are kept: "ab  " gives "ab",
        // and " ab" is unchanged. Characters are collected from the end as decimal codes, then
        // reversed back into order.
        char[] chr = text.toCharArray();
        
        Vector fnd = new Vector();
        
        boolean spa = true;
        
        for (int ii = 0; ii < chr.length; ii++) {
            
            int jj = chr.length - ii - 1; int val = chr[jj];
            
            if (!spa || val != 32) {
                fnd.add("" + val); spa = false;
            }            
        }
        
        chr = new char[fnd.size()];
        
        for (int ii = 0; ii < chr.length; ii++) {
            
            int jj = chr.length - ii - 1;
            
            chr[ii] = (char) Integer.parseInt( (String) fnd.get(jj) );
        }
        
        return new String (chr);
    }
    
    
    
    private static void pln (String s) { System.out.println(s); }
    
    
}
