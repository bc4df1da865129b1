/*
 * Builds an HTML report of Beam2 proton and pbar intensities for one or more stores, and writes it
 * to files. The report is built once as a tree of htmlTag functors that holds placeholders such as
 * _shot_ and _shotString_. For each store, run() substitutes that store's numbers into the tree,
 * consolidates its SDA data, evaluates it, and writes the result plus the tree's HTML structure
 * into the chosen directory. The stores to process sit in a sorted set that run() empties as it
 * goes, and done stays true once run() has finished.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
* This class produces table of Beam2-based Intensities
*/
public class Beam2IntensitiesTableBuilder extends TableBuilder
{
    /**
     * Template for the whole page, still holding placeholder names; run() substitutes into a local
     * copy of the reference, so this field is never reassigned after construction.
     */
    private HtmlTagFunctor tableStructure;
    
    /**
     * Store numbers waiting to be processed, kept in ascending order with duplicates merged; run()
     * removes each one as it takes it.
     */
    private SortedSet<Integer> stores = new TreeSet<Integer>();
    /**
     * Output directory; getFName() may append a separator to it the first time it is called.
     */
    private String directory = null;

    /**
     * Starts the inherited store at 0, since run() sets the real value for each parsed store.
     */
    private Beam2IntensitiesTableBuilder(String storestr, String dir) 
    {
        super(0);
        directory = dir;
        tableStructure = createTableStructure();
        
        // Tokens may be separated by comma, space, semicolon or tab; for example "3872, 3870;abc"
        // yields {3870, 3872}.
        StringTokenizer st = new StringTokenizer(storestr, ", ;\t");
        while (st.hasMoreTokens()) {
            // Tokens that are not integers are skipped silently, so a string with no valid numbers
            // leaves the set empty and run() writes nothing.
            try {
                Integer shot = new Integer(st.nextToken());
                stores.add(shot);
            } catch (Exception exc) {
            }
        }
    }
    
    /**
     * Single-store form: the store goes both to the superclass and into the work set.
     */
    private Beam2IntensitiesTableBuilder(int store, String dir) {
        super(store);
        directory = dir;
        stores.add(new Integer(store));
        tableStructure = createTableStructure();
    }
    
    /**
     * HTML form of the unsubstituted template, which run() writes as the "_struct.html" companion
     * file.
     */
    public String getHtmlStructure() {
        return tableStructure.toHtml();
    }
    
    public String getStructure() {
        return tableStructure.toString();
    }
    
    public String toString() 
    {
        StringBuffer sb = new StringBuffer("EmittanceTableBuilder, suppose to build ");
        sb.append(" for store ").append(store).append("\n");
        sb.append("Expression structure is:\n").append(getStructure()).append("\n");
        sb.append("Now: ").append(progress).append("\n");
        sb.append("Output file suppose to be created in directory ").append(directory).append("\n");
        // Results are only shown after run() has finished, and then they hold the evaluation of
        // the last store processed.
        if (done) {
            sb.append("results are \n").append(results);
        }
        return sb.toString();
    }
    
    /**
     * Holds the evaluated structure of the most recent store, or null before run() has evaluated
     * one.
     */
    public Object getResults() {
        return results;
    }
    
    private Object results = null;
    private boolean done = false;
    public boolean isDone() { return done;}
    
    /**
     * Returns the output path without an extension, for example
     * "/home/operator/beam2_intensity_3872" for store 3872; run() adds ".html" or "_struct.html".
     * It creates the directory if it is absent and ignores whether mkdirs succeeds.
     */
    public String getFName() 
    {
        String sep = File.separator;
        if (!directory.endsWith(sep)) directory += sep;
        File f = new File(directory);
        if (!f.exists()) f.mkdirs();
        
        String fileName = "beam2_intensity_";
        fileName += store;
        fileName = directory + fileName;
        return fileName;
    }
    
    /**
     * Returns false when either array is null; otherwise it compares positions 0 through
     * left.length-2 with compareTo, so the last element of left takes no part. Returns true when
     * every compared pair is equal.
     */
    public boolean cmp(Comparable[] left, Comparable[] right) {
        if (left == null || right == null) return false;
        for (int i = 0; i < left.length-1; i++)
            if (left[i].compareTo(right[i]) != 0) return false;
        return true;
    }
    
    public void run()
    {
        long start = System.currentTimeMillis();
        // A second call does no processing, but it still sets done and reports progress again.
        if (!done) {
            Iterator<Integer> shots = stores.iterator();
            
            while (shots.hasNext()) {
                // These inherited resets come first so that values from the previous store do not
                // carry over into this one.
                clearVariables(); // clears previous global replacements
                clearInstances(); // clears SDA instances
                store = shots.next().intValue();
                // Removing each store through the iterator drains the set, so each store is
                // processed at most once.
                shots.remove();
                setProgress("Beam Table: 0% just started "+store);
            
                Functor thisTableStructure = tableStructure;
                thisTableStructure = FUtils.substituteVariable("_shot_", new Integer(store), thisTableStructure);
                thisTableStructure = FUtils.substituteVariable("_minus_shot_", new Integer(-store), thisTableStructure);
                // Derived placeholder values: for store 3872, _minus_shot_ becomes -3872 and
                // _rec_shot_ becomes -1003872.
                thisTableStructure = FUtils.substituteVariable("_rec_shot_", new Integer(-store-1000000), thisTableStructure);
                thisTableStructure = FUtils.substituteVariable("_shotString_", Integer.toString(store), thisTableStructure);
                setProgress("Beam Table: 1% expression prepared, consolidating SDA variables");
		// SDA consolidation has to happen before evaluate(), which computes the expressions that
		// depend on that data.
		SDAFUtils.consolidate(thisTableStructure);
                setProgress("Beam2 Table: 5% SDA variables consolidated, computing OSDA Physics expressions");
		results = thisTableStructure.evaluate();
                setProgress("Beam2 Table: 99% writing output files to "+directory+" for "+store);
                
                // The pattern gives the suffix added to an existing output file before it is
                // replaced, so earlier reports are renamed rather than overwritten.
                SimpleDateFormat sdfxx = new SimpleDateFormat("_MM_dd_yyyy_HH_mm_ss");
                Date now = new Date();
                try {
                    String fileName = getFName();
                    String structureFName = fileName+"_struct.html";
                    fileName = fileName+".html";
                    File f = new File(fileName);
                    // The renameTo result is not checked; if the rename fails, the old file is
                    // overwritten by the new one.
                    if (f.exists()) f.renameTo(new File(fileName+sdfxx.format(now)));
                    FileOutputStream fos = new FileOutputStream(fileName);
                    fos.write(results.toString().getBytes());
                    fos.close();
                    f = new File(structureFName);
                    if (f.exists()) f.renameTo(new File(structureFName+sdfxx.format(now)));
                    fos = new FileOutputStream(structureFName);
                    fos.write(getHtmlStructure().getBytes());
                    fos.close();                
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        // Set even when no stores were parsed; the elapsed time below is whole seconds by integer
        // division, so 2500 ms reports 2.
        done = true;
        setProgress("100% done "+(System.currentTimeMillis()-start)/1000);
    }
    
    /**
     * Indexed by the row number passed to pRow and pbarRow; the table uses only 0, 1, 2 and 5, and
     * entries 3 and 4 are empty.
     */
    static final String[] descriptions = {"MI:Injection, 8 GeV", "MI:Start of Ramp, ~9GeV", "MI:Start of Flattop, 150 GeV", "", "", "MI:Extraction to Tev, 150 GeV"};
    
    /**
     * Builds a proton row of 39 cells that lines up with pHeaderLine. Cell 0 is the label; cells 1
     * and 2 pass minusOne where the later cells pass a transfer number, and wrap it in FUtils.add
     * or average/deviation; cells 3 to 38 hold transfers 1 to 36. Every value is multiplied by
     * 1000.0.
     */
    private HtmlTagFunctor pRow(int i, String[] background) 
    {
        Integer idx = new Integer(i);
        Object[] colNames = new Object[39];
        
        colNames[0] = htmlTag("td", "I:BEAM2B["+i+"]<br>"+descriptions[i]);
        
        colNames[1] = htmlTag("td", FUtils.mult(1000.0, 
                            FUtils.add( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne, "I:BEAM2B", idx))
                      ));

        colNames[2] = htmlTag("td", new Object[] {FUtils.mult(1000.0, FUtils.average( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne, "I:BEAM2B", idx)))
                                                , "<br>(", FUtils.mult(1000.0, FUtils.deviation( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne, "I:BEAM2B", idx))), " )" 
                      });
        
        for (int t = 0; t < 36; t++)
            colNames[t+3] = htmlTag("td", FUtils.mult(1000.0, SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), new Integer(t+1), "I:BEAM2B", idx)));
        
        return htmlTag("tr", background, colNames);
    }

    /**
     * Builds a pbar row of 16 cells that lines up with pbarHeaderLine. After the label, sum and
     * average/deviation cells, cells 3 to 6 apply weightedSum, weightedAverage and weightedDev to
     * the same data, weighted first by accTransfers() and then by recTransfers(). Cells 7 to 15
     * hold transfers 1 to 9, each multiplied by 1000.0.
     */
    private HtmlTagFunctor pbarRow(int i, String[] background) 
    {
        Integer idx = new Integer(i);
        Object[] colNames = new Object[16];
        
        colNames[0] = htmlTag("td", "I:BEAM2A["+i+"]<br>"+descriptions[i]);
        
        colNames[1] = htmlTag("td", FUtils.mult(1000.0, 
                            FUtils.add( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx))
                      ));

        colNames[2] = htmlTag("td", new Object[] {FUtils.mult(1000.0, FUtils.average( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx)))
                                                , "<br>(", FUtils.mult(1000.0, FUtils.deviation( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx))), " )" 
                      });
                            
        colNames[3] = htmlTag("td", FUtils.mult(1000.0, 
                            weightedSum( accTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx))
                      ));

        colNames[4] = htmlTag("td", new Object[] {FUtils.mult(1000.0, weightedAverage( accTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx)))
                                                , "<br>(", FUtils.mult(1000.0, weightedDev( accTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx))), " )" 
                      });
                            
        colNames[5] = htmlTag("td", FUtils.mult(1000.0, 
                            weightedSum( recTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx))
                      ));

        colNames[6] = htmlTag("td", new Object[] {FUtils.mult(1000.0, weightedAverage( recTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx)))
                                                , "<br>(", FUtils.mult(1000.0, weightedDev( recTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, "I:BEAM2A", idx))), " )" 
                      });
        
        for (int t = 0; t < 9; t++)
            colNames[t+7] = htmlTag("td", FUtils.mult(1000.0, SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), new Integer(t+1), "I:BEAM2A", idx)));
        
        return htmlTag("tr", background, colNames);
    }

    /**
     * One-row table showing the store as text and its start time in the given pattern; both come
     * from placeholders that run() fills in.
     */
    private static HtmlTagFunctor headerLine() 
    {
        return htmlTag("table", 
                      htmlTag("tr", new Object[] { 
                                                   htmlTag("td",  "_shotString_"),
                                                   htmlTag("td",  SDAFUtils.shotStartTime("MM/dd/yyyy HH:mm:ss", "_shot_"))
                                                    }
                            )
                   );
    }

    /**
     * Header of 39 cells whose positions must stay in step with pRow: label, sum, average and then
     * "Transfer #1" to "#36".
     */
    private static HtmlTagFunctor pHeaderLine(String[] background) 
    {
        Object[] colNames = new Object[39];
        colNames[0] = htmlTag("th", "Device <br>at the end <br>of transfer");
        colNames[1] = htmlTag("th", "Sum<br>for all transfers");
        colNames[2] = htmlTag("th", "Average<br>(Dev.)");
        for (int i = 0; i < 36; i++) colNames[i+3] = htmlTag("th", "Transfer <br>#"+(i+1));
        return htmlTag("tr", background, colNames);
    }
    
    /**
     * Header of 16 cells matching pbarRow. Blue marks the accTransfers-weighted columns and green
     * the recTransfers-weighted ones.
     */
    private HtmlTagFunctor pbarHeaderLine(String[] background) 
    {
        Object[] colNames = new Object[16];
        colNames[0] = htmlTag("th", "Device <br>at the end <br>of transfer");
        colNames[1] = htmlTag("th", "Sum for all<br> transfers");
        colNames[2] = htmlTag("th", "Average <br>(Dev.)");
        
        //acc transfers
        colNames[3] = htmlTag("th", new String[] {"style", "color:blue;"}, "Sum for Acc <br>transfers");
        colNames[4] = htmlTag("th", new String[] {"style", "color:blue;"}, "Average <br>(Dev.)");
        
        //recycling transfers
        colNames[5] = htmlTag("th", new String[] {"style", "color:green;"}, "Sum for Rec <br>transfers");
        colNames[6] = htmlTag("th", new String[] {"style", "color:green;"}, "Average <br>(Dev.)");
        
        // Each transfer header picks its label at evaluation time: if accTransfer(n) is greater
        // than 0.5 it shows a blue "from Acc.", otherwise a green "from Rec.".
        for (int i = 0; i < 9; i++) 
            colNames[i+7] = htmlTag("th", new Object[] {
                                                        "Transfer #"+(i+1)+"<br>",
                                                        FUtils.selector(FUtils.gt(accTransfer(i+1), new Double(0.5)), 
                                                                 htmlTag("b", new String[] {"style", "color:blue;"}, "from Acc."),
                                                                 htmlTag("b", new String[] {"style", "color:green;"}, "from Rec.")
                                                                )
                                                        }
                                     );
        return htmlTag("tr", background, colNames);
    }
    
    
    /**
     * Row indices here select the BEAM2 array elements and the descriptions entries. Backgrounds
     * alternate between rows.
     */
    private HtmlTagFunctor createTableStructure() 
    {
        // Proton and pbar tables use the same four row indices, with rowBackground on the header
        // and on rows 1 and 5. Row indices must stay below descriptions.length, which is 6.
        return htmlTag("html", 
                       htmlTag("body",
                               new String[] { "style", "color:navy;font-size:16;font-weight:bold"},
                               new Object[] { 
                                              htmlTag("h2", "Beam2-based Intensities Table"),
                                              htmlTag("p",  "All Intensities are in E9 units."),
                                              headerLine(),
                                              htmlTag("h3", "Proton Table"),
                                              
                                              htmlTag("table", new String[] {"border", "1"}, new Object[] {
                                                 pHeaderLine(rowBackground),
                                                 pRow(0, null),
                                                 pRow(1, rowBackground),
                                                 pRow(2, null),
                                                 pRow(5, rowBackground)
                                                 }
                                             ),
                                             
                                             "<hr>",
                                             
                                              htmlTag("h3", "Pbar Table"),
                                              htmlTag("table", new String[] {"border", "1"}, new Object[] {
                                                 pbarHeaderLine(rowBackground),
                                                 pbarRow(0, null),
                                                 pbarRow(1, rowBackground),
                                                 pbarRow(2, null),
                                                 pbarRow(5, rowBackground)
                                                 }
                                             ),
                                             
                                             htmlTag("p", 
                                                     htmlTag("center", 
                                                             htmlTag("font", new String[] {"size", "2"}, 
                                                                     htmlTag("a", new String[] {"href", "http://www.velvetro.gov/pub/disclaim.html"}, 
                                                                             htmlTag("u", "Security, Privacy, Legal"))
                                                                    )
                                                            )
                                                   ),
                                             htmlTag("p", new Object[] {"Generated on ", curDateFunctor() })
                                            }
                              )
                      );
    }
    
    /**
     * Factory for a list of stores, parsed as the string constructor does; the constructors are
     * private, so callers go through these.
     */
    public static Beam2IntensitiesTableBuilder startBuildingTable(String store, String directory) {
        return new Beam2IntensitiesTableBuilder(store, directory);
    }

    /**
     * Factory for a single store number.
     */
    public static Beam2IntensitiesTableBuilder startBuildingTable(int store, String directory) {
        return new Beam2IntensitiesTableBuilder(store, directory);
    }

    
    /**
     * Builds a table for one fixed store, runs it on the calling thread, and exits the JVM
     * afterwards.
     */
    public static void main(String[] argv)
    {
        Beam2IntensitiesTableBuilder builder;
        builder = new Beam2IntensitiesTableBuilder(3872, "/home/operator/");
        builder.run();
        System.exit(0);
    }
}
