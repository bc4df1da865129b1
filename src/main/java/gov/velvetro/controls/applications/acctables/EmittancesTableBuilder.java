/*
 * Builds HTML tables of beam emittances for one or more collider stores and, when enabled, an AIDA
 * tuple of the values behind the cells. A constructor picks one of four layouts by kind code and
 * assembles it as a functor tree whose leaves hold placeholders such as _shot_ and TevatronF0.
 * run() then takes each queued store in ascending order, replaces the placeholders with that
 * store's numbers, consolidates the SDA requests, evaluates the tree, and writes the result, the
 * layout and the tuple to the output directory. Callers get a builder from a startBuilding
 * factory, call run(), then read getResults().
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.applications.storephysics.Particle;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Row and cell helpers such as htmlTag, forTuple, storePhysicsCall, oneDecimal and setProgress,
 * and the store field, are inherited from TableBuilder. This class only decides which cells each
 * layout contains, fills the store-specific placeholders, and writes the evaluated output. One
 * instance can process several stores in sequence, but each call to run() consumes its queue, so
 * the instance is meant to be run once.
 */
public class EmittancesTableBuilder extends TableBuilder {
    /**
     * Table kind codes kept in what. The constructors, toString and getFName switch on these four
     * values, and a constructor given any other code throws before a layout exists.
     */
    private static final int WHOLE = 0;
    private static final int INCOMPLETE = 1;
    private static final int REST = 2;
    private static final int MI = 3;
    /**
     * Shorthands for the TableBuilder.CBool flags placed in the TeVEmittVarious and MIEmittVarious
     * argument arrays. Following the inline comments, the second flag is TRUE for protons and
     * FALSE for pbars; the first is TRUE in the horizontal cells and FALSE in the vertical ones.
     */
    private static final TableBuilder.CBool TRUE = TableBuilder.CBool.TRUE;
    private static final TableBuilder.CBool FALSE = TableBuilder.CBool.FALSE;
    /**
     * Particle selectors used as the second element of the TeVSupertable argument arrays, always
     * paired with HOR or VERT as the third element, so each of the four particle and plane
     * combinations selects a separate store-physics call.
     */
    static final Particle Proton = new Particle("Proton");
    static final Particle AntiProton = new Particle("AntiProton");
    /**
     * Plane codes paired with Proton or AntiProton in the TeVSupertable argument arrays; the
     * horizontal cells pass HOR and the vertical cells pass VERT, and this class does no
     * arithmetic on them.
     */
    static final Integer HOR = new Integer(1025);
    static final Integer VERT = new Integer(1026);
    /**
     * Upper bound of the bunch range. The forLoop calls iterate from one.intValue() to
     * nBunches.intValue(), and the direct sdaData calls pass one and nBunches as their last two
     * arguments, so changing it changes every per-bunch longitudinal read at once.
     */
    static final Integer nBunches = new Integer(36);
    /**
     * Layout chosen by the constructor. run() reads this field at the start of each store's pass
     * and substitutes into a local reference, and getHtmlStructure renders the field itself for
     * the _struct.html file.
     */
    private TableBuilder.HtmlTagFunctor tableStructure;

    /**
     * Column layout of the AIDA tuple: three ints (store, case code, bunch) at indices 0 to 2,
     * then twelve doubles at indices 3 to 14. The double columns are in the same order as the
     * e2idx indices, so PV is column 3, PbarL column 8 and PbarL_sl column 14; adding a column
     * means changing this string, e2idx and the twelve-column NaN loop in run() together.
     */
    private static String tupleStr =
            "int store, int case, int bunch, double PV, PH, PL, PbarV, PbarH, PbarL, PV_sl, PH_sl, PL_sl, PbarV_sl, PbarH_sl, PbarL_sl";
    /**
     * Row title to case code. The code is the second element of every tuple key built by the rows
     * and becomes the case column of the tuple. stdEmittVarious and miEmittVariousRow look their
     * title up here, so a title that is not an exact key puts null into the key's case slot.
     */
    private static Map<String, Integer> name2case = new TreeMap<String, Integer>();
    /**
     * Emittance name, the last element of a tuple key, mapped to its tuple column index. For
     * example Pbar_h maps to 7, the PbarH column, and SL_P_v maps to 9, the PV_sl column.
     */
    private static Map<String, Integer> e2idx;
    private static Map<String, String> method2case;
    /**
     * One of WHOLE, INCOMPLETE, REST or MI, fixed at construction. It selects the layout, the kind
     * label in toString and the file name prefix in getFName.
     */
    private int what;
    /**
     * Output directory as given by the caller. getFName appends the platform separator to this
     * field when it is missing and creates the directory tree if it does not exist.
     */
    private String directory;
    /**
     * When true, run() writes the .aida tuple file after the two HTML files for each store; it
     * starts as true, and it is checked once per store.
     */
    private boolean aida = true;

    /**
     * Takes effect for each store whose pass reaches the aida check in run(), so it is normally
     * set before run() is called.
     */
    public void setAida(boolean value) {
        aida = value;
    }

    public boolean getAida() {
        return aida;
    }

    /**
     * Queue of stores to process. TreeSet keeps the numbers sorted ascending and drops duplicates;
     * run() removes each store as it takes it, so after a complete run the set is empty.
     */
    SortedSet<Integer> stores = new TreeSet<Integer>();

    /**
     * @param storestr - list of shots separated by commas, spaces, semicolons or tabs
     * @param what - table kind: WHOLE, INCOMPLETE, REST or MI
     */
    private EmittancesTableBuilder(String storestr, int what, String dir) {
        // The store field starts at 0 for a list-built builder; run() overwrites it with each
        // queued store before building that store's expression, so toString shows 0 until then.
        super(0);
        this.what = what;
        directory = dir;
        // The layout is built once here and shared by every store in the list; per-store values
        // enter only through the placeholder substitutions in run().
        switch (what) {
            case WHOLE: {
                tableStructure = getWholeTableStructure();
                break;
            }
            case INCOMPLETE: {
                tableStructure = getIncompleteTableStructure();
                break;
            }
            case REST: {
                tableStructure = getRestTableStructure();
                break;
            }
            case MI: {
                tableStructure = getMITableStructure();
                break;
            }
            default: {
                // Reached only by a kind code other than the four above; the message includes the
                // rejected number.
                throw new RuntimeException("Table sturcture for " + what + " is not defined!");
            }
        }
        // Tokens are split on comma, space, semicolon and tab, and consecutive separators yield no
        // empty tokens. A token that new Integer cannot parse is skipped silently, and repeats
        // collapse in the TreeSet, so "5358, 5355;;x 5355" queues 5355 and 5358. An input with no
        // valid number leaves the queue empty, and run() then writes no files.
        StringTokenizer st = new StringTokenizer(storestr, ", ;\t");
        while (st.hasMoreTokens()) {
            try {
                // Negative numbers parse and are queued like any other; no range check is made
                // here.
                Integer shot = new Integer(st.nextToken());
                stores.add(shot);
            } catch (Exception exc) {
            }
        }
    }

    /**
     * @param store - shot
     * @param what - table kind: WHOLE, INCOMPLETE, REST or MI
     */
    private EmittancesTableBuilder(int store, int what, String dir) {
        // Queues exactly this store and also hands it to TableBuilder, so the store field already
        // holds it before run() starts.
        super(store);
        this.what = what;
        directory = dir;
        stores.add(new Integer(store));
        // Same layout selection as the list constructor; here the store is queued before the
        // switch, so an unknown kind code still throws before the constructor finishes.
        switch (what) {
            case WHOLE: {
                tableStructure = getWholeTableStructure();
                break;
            }
            case INCOMPLETE: {
                tableStructure = getIncompleteTableStructure();
                break;
            }
            case REST: {
                tableStructure = getRestTableStructure();
                break;
            }
            case MI: {
                tableStructure = getMITableStructure();
                break;
            }
            default: {
                throw new RuntimeException("Table sturcture for " + what + " is not defined!");
            }
        }
    }

    /**
     * Renders the layout held in tableStructure as HTML; run() writes this text to the
     * _struct.html file next to each evaluated result.
     */
    public String getHtmlStructure() {
        return tableStructure.toHtml();
    }

    /**
     * Plain-text form of the layout, used by toString to show the expression tree.
     */
    public String getStructure() {
        return tableStructure.toString();
    }

    /**
     * Summarises the kind, the current store, the layout, the progress text and the output
     * directory, and adds the results only after run() has set done.
     */
    @Override
    public String toString() {
        // StringBuffer gathers the description; the kind label appended next is chosen by what.
        StringBuffer sb = new StringBuffer("EmittanceTableBuilder, suppose to build ");
        switch (what) {
            case WHOLE: {
                sb.append("whole table");
                break;
            }
            case INCOMPLETE: {
                sb.append("incompleted table (till HEP set 1)");
                break;
            }
            case REST: {
                sb.append("rest of table");
                break;
            }
        }
        // store is the inherited field: the value given at construction before run(), then the
        // store currently or last processed.
        sb.append(" for store ").append(store).append("\n");
        sb.append("Expression structure is:\n").append(getStructure()).append("\n");
        sb.append("Now: ").append(progress).append("\n");
        sb.append("Output file suppose to be created in directory ").append(directory).append("\n");
        // While run() is still working, done is false, so the output stops at the directory line.
        if (done) {
            sb.append("results are \n").append(results);
        }
        return sb.toString();
    }

    /**
     * Returns the value of the last evaluated store; null before run() has evaluated any store or
     * when the queue was empty.
     */
    public Object getResults() {
        return results;
    }

    /**
     * Overwritten by each store's evaluation in run(), so after a multi-store run it holds the
     * last store's result only.
     */
    private Object results = null;
    /**
     * Set at the end of run(); once true, a later run() skips all processing and only resets the
     * progress text.
     */
    private boolean done = false;

    static {
        // MI rows use negative codes (-2 and -1) and the collider stages use positive codes with
        // gaps, so every title maps to a distinct case value in the tuple.
        name2case.put("MI 8 GeV", new Integer(-2));
        name2case.put("MI 150 GeV", new Integer(-1));
        // The codes 1, 5, 6, 13, 14 and 15 are also written as literals in protonInjectionRow,
        // pbarInjectionPorchRow, pbarInjectionRow, removeHaloRow, beginOfHEPRow and endOfHEPRow; a
        // change here must be repeated there to keep keys consistent.
        name2case.put("Proton Injection", new Integer(1));
        name2case.put("Pbar Injection Porch", new Integer(5));
        name2case.put("Pbar Injection", new Integer(6));
        name2case.put("Before Ramp", new Integer(8));
        name2case.put("Flattop", new Integer(10));
        name2case.put("Squeeze", new Integer(11));
        name2case.put("Initiate Collisions", new Integer(12));
        name2case.put("Remove Halo", new Integer(13));
        name2case.put("Begin of HEP", new Integer(14));
        name2case.put("End of HEP", new Integer(15));
        // Indices 3 to 14 in tupleStr order: the six plain emittances first, proton before pbar
        // and vertical, horizontal, longitudinal within each, then the six SL_ names in the same
        // order.
        e2idx = new TreeMap<String, Integer>();
        e2idx.put("P_v", new Integer(3));
        e2idx.put("P_h", new Integer(4));
        e2idx.put("P_l", new Integer(5));
        e2idx.put("Pbar_v", new Integer(6));
        e2idx.put("Pbar_h", new Integer(7));
        e2idx.put("Pbar_l", new Integer(8));
        // The SL_ names appear in the bracketed second values of the Remove Halo and End of HEP
        // rows and in the transverse cells of the Begin of HEP row.
        e2idx.put("SL_P_v", new Integer(9));
        e2idx.put("SL_P_h", new Integer(10));
        e2idx.put("SL_P_l", new Integer(11));
        e2idx.put("SL_Pbar_v", new Integer(12));
        e2idx.put("SL_Pbar_h", new Integer(13));
        e2idx.put("SL_Pbar_l", new Integer(14));
    }

    /**
     * True once run() has reached its end; getResults() is settled only then.
     */
    public boolean isDone() {
        return done;
    }

    /**
     * Has side effects: it normalises directory by appending the separator and creates the
     * directory tree if it is absent. The returned base name has no extension, so run() adds
     * .html, _struct.html or .aida. With directory "out", kind INCOMPLETE and store 5355 it
     * returns "out" plus separator plus "incompleted_5355"; WHOLE gets no prefix and yields just
     * the store number.
     */
    public String getFName() {
        String sep = File.separator;
        // Updating the field makes later calls find the separator already present, so it is
        // appended at most once.
        if (!directory.endsWith(sep)) {
            directory = directory + sep;
        }
        File f = new File(directory);
        // When the directory cannot be made, opening the output stream in run() throws and that
        // exception is printed there.
        if (!f.exists()) {
            f.mkdirs();
        }
        String fileName = "";
        // WHOLE has no case here and keeps the empty prefix.
        switch (what) {
            case INCOMPLETE: {
                fileName = "incompleted_";
                break;
            }
            case REST: {
                fileName = "rest_";
                break;
            }
            case MI: {
                fileName = "mi_";
                break;
            }
        }
        // The store number is appended as decimal text, so kind MI and store 5355 give "mi_5355".
        fileName += store;
        fileName = directory + fileName;
        return fileName;
    }

    /**
     * Tells whether two tuple keys belong to the same tuple row by comparing every element except
     * the last. Keys {5355, 13, 0, "P_v"} and {5355, 13, 0, "SL_P_v"} match, while {5355, 13, 1,
     * "P_v"} does not. next must be at least as long as prev minus one, and the compared elements
     * must be mutually comparable.
     */
    public boolean cmp(Comparable[] prev, Comparable[] next) {
        // A null on either side gives false, which is what makes the first entry in run(), seen
        // while oldKey is still null, open a row.
        if (prev == null || next == null) {
            return false;
        }
        // Stops before the last element because that element names the tuple column, not the row.
        for (int i = 0; i < prev.length - 1; i++) {
            if (prev[i].compareTo(next[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Processes the queued stores in ascending order, one full pass each: substitute the store's
     * values into the layout, consolidate and evaluate, then write the HTML result, the layout and
     * optionally the tuple. File-writing failures are printed and the loop continues, but an
     * exception thrown by consolidation or evaluation is not caught here and leaves run() before
     * done is set. The elapsed seconds appear in the final progress text.
     */
    @Override
    public void run() {
        // Start time for the elapsed seconds in the last progress message; the integer division
        // truncates, so 2999 ms is reported as 2.
        long start = System.currentTimeMillis();
        // After a first complete run the queue is empty and done is true, so a second call
        // rebuilds and rewrites nothing.
        if (!done) {
            Iterator shots = stores.iterator();
            while (shots.hasNext()) {
                // Both clears run before anything else for the new store, ahead of the
                // substitutions and evaluation of this pass.
                clearVariables();
                clearInstances();
                // Sets the inherited store field, which getFName, toString and the substitutions
                // below use for the rest of this pass.
                store = ((Integer) shots.next()).intValue();
                // Removing through the iterator is the permitted way to shrink the TreeSet while
                // walking it; the queue then holds only stores not yet processed.
                shots.remove();
                setProgress("0% just started " + store);
                // Each pass starts from the layout held in tableStructure, and every substitution
                // below reassigns the local reference to the expression it returns.
                Functor thisTableStructure = tableStructure;
                // For store 5355, _shot_ becomes the Integer 5355 and _minus_shot_ becomes -5355;
                // each call works on the result of the previous one.
                thisTableStructure = FUtils.substituteVariable("_shot_", new Integer(store), thisTableStructure);
                thisTableStructure =
                        FUtils.substituteVariable("_minus_shot_", new Integer(-store), thisTableStructure);
                // For store 5355 this gives -5355 - 1000000 = -1005355, the value used wherever
                // the layout writes _rec_shot_, as in the recycler row and the stash size in the
                // header.
                thisTableStructure =
                        FUtils.substituteVariable(
                                "_rec_shot_",
                                new Integer(-store - 1000000),
                                thisTableStructure);
                // String form of the store for the places that hold text, such as the header cells
                // and the store-physics argument arrays.
                thisTableStructure =
                        FUtils.substituteVariable("_shotString_", Integer.toString(store), thisTableStructure);
                // These three values come from Constants defaults and are the same for every
                // store; they replace the bare names used in the effective-emittance formulas.
                thisTableStructure =
                        FUtils.substituteVariable(
                                "TevatronBetaGamma",
                                new Double(Constants.getDefaultTevatronBetaGamma()),
                                thisTableStructure);
                thisTableStructure =
                        FUtils.substituteVariable(
                                "TevatronF0",
                                new Double(Constants.getDefaultTevatronF0()),
                                thisTableStructure);
                thisTableStructure =
                        FUtils.substituteVariable(
                                "TevatronNumBunches",
                                new Double(Constants.getDefaultNumBunches()),
                                thisTableStructure);
                // Store object built only for the two beta-star lookups that follow.
                Store st = new Store("" + store);
                // If either lookup throws, the exception is discarded and the placeholders not yet
                // replaced stay in the expression. The D0 value is substituted first, so a failure
                // in the CDF lookup still leaves the D0 value filled in, while a failure in the D0
                // lookup leaves both.
                try {
                    thisTableStructure =
                            FUtils.substituteVariable(
                                    "TevatronBetaStarD0",
                                    new Double(Constants.getBetaStar(false, st)),
                                    thisTableStructure);
                    thisTableStructure =
                            FUtils.substituteVariable(
                                    "TevatronBetaStarCDF",
                                    new Double(Constants.getBetaStar(true, st)),
                                    thisTableStructure);
                } catch (Exception ignore) {
                }
                // Progress text starts with a percentage; the percentages here mark fixed stages,
                // not a measured fraction of the work.
                setProgress("1% expression prepared, consolidating SDA variables");
                // Runs after all substitutions, so the SDA requests it gathers already carry this
                // store's numbers, and before evaluate(), which follows immediately.
                SDAFUtils.consolidate(thisTableStructure);
                setProgress("5% SDA variables consolidated, computing OSDA Physics expressions");
                // Evaluation of the whole tree, normally the longest step of the pass; its return
                // value becomes results and is written as the HTML file.
                results = thisTableStructure.evaluate();
                // Shows directory as currently stored; getFName below may still append the
                // separator.
                setProgress("99% writing output files to " + directory + " for " + store);
                // One timestamp per store is used for every rename in this pass, so the displaced
                // .html, _struct.html and .aida files of one store share the same suffix of the
                // form _MM_dd_yyyy_HH_mm_ss.
                SimpleDateFormat sdfxx = new SimpleDateFormat("_MM_dd_yyyy_HH_mm_ss");
                Date now = new Date();
                try {
                    // getFName also creates the directory, so it is called before any file is
                    // opened.
                    String fileName = getFName();
                    // Derived before the extension is added, so the layout goes to
                    // base_struct.html and not to base.html_struct.html.
                    String structureFName = fileName + "_struct.html";
                    fileName += ".html";
                    File f = new File(fileName);
                    // An existing file of the same name is moved aside with the timestamp suffix
                    // before the new one is written, so earlier output is kept next to the new
                    // file.
                    if (f.exists()) {
                        f.renameTo(new File(fileName + sdfxx.format(now)));
                    }
                    // The bytes are results.toString() encoded in the platform default charset.
                    FileOutputStream fos = new FileOutputStream(fileName);
                    fos.write(results.toString().getBytes());
                    fos.close();
                    // The layout file follows the same rename-then-write sequence, holding
                    // getHtmlStructure() rather than the evaluated result.
                    f = new File(structureFName);
                    if (f.exists()) {
                        f.renameTo(new File(structureFName + sdfxx.format(now)));
                    }
                    fos = new FileOutputStream(structureFName);
                    fos.write(getHtmlStructure().getBytes());
                    fos.close();
                } catch (Exception exc) {
                    // Any write failure is printed, and the pass goes on to the AIDA output and
                    // then the next store.
                    exc.printStackTrace();
                }
                // The tuple is written only when aida is set; the two HTML files above are written
                // either way.
                if (aida) {
                    try {
                        pln("writing aida file");
                        // Same base name as the HTML output, so store 5355 of a WHOLE table gives
                        // 5355.html, 5355_struct.html and 5355.aida side by side.
                        String fileName = getFName();
                        fileName += ".aida";
                        File f = new File(fileName);
                        if (f.exists()) {
                            f.renameTo(new File(fileName + sdfxx.format(now)));
                        }
                        // Opens a writable, newly created XML store at fileName (readOnly false,
                        // createNew true) and a tuple factory bound to that tree.
                        IAnalysisFactory af = IAnalysisFactory.create();
                        ITree tree = af.createTreeFactory().create(fileName, "xml", false, true);
                        ITupleFactory tf = af.createTupleFactory(tree);
                        // The tuple columns come from tupleStr; the empty last argument passes no
                        // options.
                        ITuple tuple =
                                tf.create(
                                        "EmittanceTable",
                                        "Recomputed Emittances Table",
                                        tupleStr,
                                        "");
                        // Key of the row currently being filled; it stays null until the first
                        // entry arrives.
                        Comparable<?>[] oldKey = null;
                        // Entries are removed as they are read, so the forTuple map is empty after
                        // a complete loop and does not carry values into the next store. Entries
                        // with the same store, case and bunch must arrive one after another,
                        // because cmp only compares with the previous key; interleaved entries
                        // would open the same row more than once.
                        Iterator iter = forTuple.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry me = (Map.Entry) iter.next();
                            iter.remove();
                            // The key is read as an array whose first three elements are Numbers
                            // and whose last element is an e2idx name.
                            Comparable<Comparable<?>>[] newKey =
                                    (Comparable[]) me.getKey();
                            // a new row starts whenever store, case or bunch changes
                            if (!cmp(oldKey, newKey)) {
                                // The previous row is added only when a different key appears, so
                                // the final row stays open until the addRow after the loop.
                                if (oldKey != null) {
                                    tuple.addRow();
                                }
                                oldKey = newKey;
                                // Columns 0 to 2 take store, case code and bunch from the first
                                // three key elements; intValue truncates, so 5355.0 would become
                                // 5355.
                                for (int i = 0; i < 3; i++) {
                                    tuple.fill(i, ((Number) newKey[i]).intValue());
                                }
                                // All twelve value columns start as NaN, so a column that gets no
                                // entry for this row reads NaN instead of the previous row's
                                // value. A key group with only P_v and SL_P_v entries leaves the
                                // other ten columns NaN.
                                for (int i = 0; i < 12; i++) {
                                    tuple.fill(3 + i, Double.NaN);
                                }
                            }
                            // The last key element picks the column through e2idx, so "Pbar_l"
                            // writes into column 8. A name absent from e2idx gives null, the
                            // intValue call then throws, and the catch below prints the exception
                            // and abandons this tuple.
                            tuple.fill(
                                    ((Number) e2idx.get(newKey[3])).intValue(),
                                    ((Number) me.getValue()).doubleValue());
                        }
                        // Adds the row still open when the loop ends.
                        tuple.addRow();
                        // Commits the tree so the tuple is stored in the file opened above.
                        tree.commit();
                    } catch (Exception exc) {
                        // A failure in the tuple output is printed, and the loop moves on to the
                        // next store.
                        exc.printStackTrace();
                    }
                }
            }
        }
        // Set even when the queue was empty from the start, so such a builder reports done with
        // results still null.
        done = true;
        // The message ends with whole seconds since run() began, counting every store processed in
        // this call.
        setProgress("100% done " + ((System.currentTimeMillis() - start) / 1000));
    }

    /**
     * Builds the summary strip shown above the table in the WHOLE and INCOMPLETE layouts: store
     * number, store start time in MM/dd/yyyy HH:mm:ss form, initial stack and initial stash, each
     * number followed by " E10". The stack reads the PbarTransferShot case keyed by _minus_shot_
     * and the stash reads the RecyclerShot case keyed by _rec_shot_, so both rely on run()
     * substituting those placeholders.
     */
    private TableBuilder.HtmlTagFunctor headerLine() {
        // The stash value passes through first and nan2zero before twoDecimals, while the stack
        // value goes straight to oneDecimal; the strip is a separate table, not a row of the main
        // table.
        return htmlTag(
                "table",
                htmlTag(
                        "tr",
                        new Object[] {
                                htmlTag("td", "Shot Summary"),
                                htmlTag("td", "_shotString_"),
                                htmlTag("td", SDAFUtils.shotStartTime("MM/dd/yyyy HH:mm:ss", "_shot_")),
                                htmlTag("td", "Initial Stack size:"),
                                htmlTag(
                                        "td",
                                        new Object[] {
                                                oneDecimal(
                                                        SDAFUtils.sdaData(
                                                                "ColliderShot",
                                                                "_minus_shot_",
                                                                SDAFUtils.sdaCase("PbarTransferShot", "Unstack pbars"),
                                                                one,
                                                                "A:IBEAMB")),
                                                " E10" }),
                                htmlTag("td", "Initial Stash size:"),
                                htmlTag(
                                        "td",
                                        new Object[] {
                                                twoDecimals(
                                                        nan2zero(
                                                                first(
                                                                        SDAFUtils.sdaData(
                                                                                "ColliderShot",
                                                                                "_rec_shot_",
                                                                                SDAFUtils.sdaCase(
                                                                                        "RecyclerShot",
                                                                                        "Pbar Transfer Shot from RR to MI"),
                                                                                minusOne,
                                                                                "R:BEAME4",
                                                                                zero)))),
                                                " E10" })
                }));
    }

    /**
     * Header row shared by all four layouts. The first header cell joins "Store #" with the store
     * string, followed by six titles for proton then pbar vertical, horizontal and longitudinal
     * emittance; the emittance rows fill their value cells in this same order and put "." where a
     * value is not computed.
     */
    private static TableBuilder.HtmlTagFunctor columnNames(String[] rb) {
        // rb is the attribute array for the row, rowBackground or whiteBackground; the layout
        // methods alternate the two so neighbouring rows differ.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", new Object[] {"Store #", "_shotString_"}),
                        htmlTag("th", "Proton Vertical pi-mm-mr"),
                        htmlTag("th", "Proton Horizontal pi-mm-mr"),
                        htmlTag("th", "Proton Longitudinal eV-sec - old lattice"),
                        htmlTag("th", "Pbar Vertical pi-mm-mr"),
                        htmlTag("th", "Pbar Horizontal pi-mm-mr"),
                        htmlTag("th", "Pbar Longitudinal eV-sec - old lattice") });
    }

    /**
     * Accumulator row: the three proton cells are ".", and the pbar cells come from the
     * PbarTransferShot case "Transfer pbars from Accum to MI" keyed by _minus_shot_. The two
     * transverse values are the FUtils.averageWONaN result multiplied by an accumulator beta-gamma
     * constant; the longitudinal value is the FUtils.averageWONaN result alone, without that
     * factor.
     */
    private static TableBuilder.HtmlTagFunctor accumulatorRow(String[] rb) {
        // The AccBetaGamma constant is fetched from Constants when the layout is built, not per
        // store, unlike the Tevatron constants that run() substitutes on every pass.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Accumulator"),
                        htmlTag("td", "."),
                        htmlTag("td", "."),
                        htmlTag("td", "."),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.mult(
                                                FUtils.constant(
                                                        "AccBetaGamma",
                                                        Constants.getAccumulatorCoreBetaGamma()),
                                                FUtils.averageWONaN(
                                                        SDAFUtils.sdaData(
                                                                "ColliderShot",
                                                                "_minus_shot_",
                                                                SDAFUtils.sdaCase(
                                                                        "PbarTransferShot",
                                                                        "Transfer pbars from Accum to MI"),
                                                                minusOne,
                                                                "A:EMT3VN")))
                                )),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.mult(
                                                FUtils.constant(
                                                        "AccBetaGamma",
                                                        Constants.getAccumulatorCoreBetaGamma()),
                                                FUtils.averageWONaN(
                                                        SDAFUtils.sdaData(
                                                                "ColliderShot",
                                                                "_minus_shot_",
                                                                SDAFUtils.sdaCase(
                                                                        "PbarTransferShot",
                                                                        "Transfer pbars from Accum to MI"),
                                                                minusOne,
                                                                "A:EMT3HN")))
                                )),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.averageWONaN(
                                                SDAFUtils.sdaData(
                                                        "ColliderShot",
                                                        "_minus_shot_",
                                                        SDAFUtils.sdaCase(
                                                                "PbarTransferShot",
                                                                "Transfer pbars from Accum to MI"),
                                                        minusOne,
                                                        "A:LE4"))))
                });
    }

    /**
     * Recycler row: each transverse pbar cell shows the RecyclerShot "Set up" value at lastSet,
     * keyed by _rec_shot_, followed in brackets by the FUtils.averageWONaN result of the
     * ColliderShot "Inject Pbars" reading keyed by _shot_. The longitudinal cell reads the
     * RecyclerShot "Pbar Transfer Shot from RR to MI" case at lastSet. A rendered cell looks like
     * "5.1[6.3]".
     */
    private static TableBuilder.HtmlTagFunctor recyclerRow(String[] rb) {
        // The bracketed reads pass new Integer(36), the same value as nBunches, as their last
        // argument; the row uses both _rec_shot_ and _shot_, so it depends on both substitutions
        // in run().
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Recycler - Schottky [FW]"),
                        htmlTag("td", "."),
                        htmlTag("td", "."),
                        htmlTag("td", "."),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                SDAFUtils.sdaData(
                                                        "ColliderShot",
                                                        "_rec_shot_",
                                                        SDAFUtils.sdaCase("RecyclerShot", "Set up"),
                                                        lastSet,
                                                        "R:EMVANM")),
                                        "[",
                                        oneDecimal(
                                                FUtils.averageWONaN(
                                                        SDAFUtils
                                                                .sdaData(
                                                                        "ColliderShot",
                                                                        "_shot_",
                                                                        SDAFUtils.sdaCase(
                                                                                "ColliderShot",
                                                                                "Inject Pbars"),
                                                                        minusOne,
                                                                        "R:FWVEMI",
                                                                        new Integer(36)))),
                                        "]" }),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                SDAFUtils.sdaData(
                                                        "ColliderShot",
                                                        "_rec_shot_",
                                                        SDAFUtils.sdaCase("RecyclerShot", "Set up"),
                                                        lastSet,
                                                        "R:EMHANM")),
                                        "[",
                                        oneDecimal(
                                                FUtils.averageWONaN(
                                                        SDAFUtils
                                                                .sdaData(
                                                                        "ColliderShot",
                                                                        "_shot_",
                                                                        SDAFUtils.sdaCase(
                                                                                "ColliderShot",
                                                                                "Inject Pbars"),
                                                                        minusOne,
                                                                        "R:FWHEMI",
                                                                        new Integer(36)))),
                                        "]" }),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        SDAFUtils.sdaData(
                                                "ColliderShot",
                                                "_rec_shot_",
                                                SDAFUtils.sdaCase(
                                                        "RecyclerShot",
                                                        "Pbar Transfer Shot from RR to MI"),
                                                lastSet,
                                                "R:ELONGE")))
                });
    }

    /**
     * Builds an MI row from the MIEmittVarious store-physics object, with method naming the call.
     * The proton cells go through osdaPhysicsAverage with a tuple key; the pbar transverse cells
     * go through ignore2TransfersAverageEmittance with no key, the proton longitudinal cell is
     * ".", and the pbar longitudinal cell comes from pbarMILongitudinalEmittance for the title.
     * The first CBool in each argument array selects horizontal (TRUE) or vertical (FALSE).
     */
    private TableBuilder.HtmlTagFunctor miEmittVariousRow(String title, String method, String[] rb) {
        // title must be a name2case key: "MI 8 GeV" gives case -2 and "MI 150 GeV" gives -1, so
        // the MI keys carry negative case numbers in their case slot.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", title),
                        progressFunctor(title + " proton vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        osdaPhysicsAverage(
                                                "MIEmittVarious",
                                                new Comparable[] {
                                                        "_shotString_", FALSE, TRUE
                                                }, /* protons*/
                                                method,
                                                new Comparable[] {
                                                        "_shot_", name2case.get(title), zero, "P_v"
                                                }))),
                        progressFunctor(title + " proton horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        osdaPhysicsAverage(
                                                "MIEmittVarious",
                                                new Comparable[] {
                                                        "_shotString_", TRUE, TRUE
                                                }, /* protons*/
                                                method,
                                                new Comparable[] {
                                                        "_shot_", name2case.get(title), zero, "P_h"
                                                }))),
                        htmlTag("td", "."),
                        progressFunctor(title + " pbar vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        ignore2TransfersAverageEmittance(
                                                "MIEmittVarious",
                                                new Comparable[] {
                                                        "_shotString_", FALSE, FALSE
                                                }, /* pbars*/
                                                method))),
                        progressFunctor(title + " pbar horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        ignore2TransfersAverageEmittance(
                                                "MIEmittVarious",
                                                new Comparable[] {
                                                        "_shotString_", TRUE, FALSE
                                                }, /* pbars*/
                                                method))),
                        htmlTag("td", oneDecimal(pbarMILongitudinalEmittance(title, "_shot_")))
                });
    }

    /**
     * Proton Injection row, case 1: the transverse cells call TeVEmittVarious getItAtInjection
     * through forTuple and bunchDataAverage. The longitudinal cell builds a forLoop over the
     * variable "set" from one to nBunches that reads T:SBDPLS from the "Inject Protons" case with
     * "set" in three argument positions, and averages the loop through forTupleRaw and
     * FUtils.average. The three pbar cells are ".".
     */
    private TableBuilder.HtmlTagFunctor protonInjectionRow(String[] rb) {
        // The case code here is the constant one, equal to name2case's "Proton Injection" entry;
        // the two must be changed together to keep the keys consistent.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Proton Injection "),
                        progressFunctor("Proton Injection proton vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", FALSE, TRUE
                                                                }, /* protons*/
                                                                "getItAtInjection"),
                                                        new Comparable[] {
                                                                "_shot_", one, zero, "P_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Proton Injection proton horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", TRUE, TRUE
                                                                }, /* protons*/
                                                                "getItAtInjection"),
                                                        new Comparable[] {
                                                                "_shot_", one, zero, "P_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Proton Injection proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_", one, zero, "P_l"
                                                        },
                                                        FUtils.forLoop(
                                                                "set",
                                                                one.intValue(),
                                                                nBunches.intValue(),
                                                                SDAFUtils.sdaData(
                                                                        "ColliderShot",
                                                                        "_shot_",
                                                                        SDAFUtils.sdaCase(
                                                                                "ColliderShot",
                                                                                "Inject Protons"),
                                                                        "set",
                                                                        "T:SBDPLS",
                                                                        "set",
                                                                        "set")))))),
                        htmlTag("td", "."),
                        htmlTag("td", "."),
                        htmlTag("td", ".")
                });
    }

    /**
     * Pbar Injection Porch row, case 5: transverse proton cells call getItAtPbarInjectionPorch;
     * the longitudinal cell reads T:SBDPLS from the "Pbar Injection porch" case at lastSet,
     * passing the bunch range one to nBunches directly instead of looping. The three pbar cells
     * are ".".
     */
    private TableBuilder.HtmlTagFunctor pbarInjectionPorchRow(String[] rb) {
        // The transverse keys use new Integer(5) and the longitudinal key uses Integer.valueOf(5);
        // cmp compares with compareTo, so these count as the same case and the entries can share
        // one tuple row.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Pbar Injection Porch "),
                        progressFunctor("Pbar Injection Porch proton vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", FALSE, TRUE
                                                                }, /* protons*/
                                                                "getItAtPbarInjectionPorch"),
                                                        new Comparable[] {
                                                                "_shot_", new Integer(5), zero, "P_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Pbar Injection Porch proton horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", TRUE, TRUE
                                                                }, /* protons*/
                                                                "getItAtPbarInjectionPorch"),
                                                        new Comparable[] {
                                                                "_shot_", new Integer(5), zero, "P_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Pbar Injection Porch proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_", Integer.valueOf(5), zero, "P_l"
                                                        },
                                                        SDAFUtils
                                                                .sdaData(
                                                                        "ColliderShot",
                                                                        "_shot_",
                                                                        SDAFUtils.sdaCase(
                                                                                "ColliderShot",
                                                                                "Pbar Injection porch"),
                                                                        lastSet,
                                                                        "T:SBDPLS",
                                                                        one,
                                                                        nBunches))))),
                        htmlTag("td", "."),
                        htmlTag("td", "."),
                        htmlTag("td", ".")
                });
    }

    /**
     * Pbar Injection row, case 6, the first row with all six value cells computed. Proton
     * transverse cells use getItDuringPbarInjection and pbar transverse cells use
     * getItAtInjection; proton longitudinal reads T:SBDPLS at lastSet, while pbar longitudinal
     * loops the variable "bunch" from one to nBunches, turning each bunch into a set with
     * SDAFUtils.pbarBunch2Set before reading T:SBDALS.
     */
    private TableBuilder.HtmlTagFunctor pbarInjectionRow(String[] rb) {
        // The six keys share store, case 6 and zero in the bunch slot and differ only in the
        // column name, which is the split cmp relies on when run() groups entries into tuple rows.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Pbar Injection "),
                        progressFunctor("Pbar Injection proton vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", FALSE, TRUE
                                                                }, /* protons*/
                                                                "getItDuringPbarInjection"),
                                                        new Comparable[] {
                                                                "_shot_", new Integer(6), zero, "P_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Pbar Injection proton horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", TRUE, TRUE
                                                                }, /* protons*/
                                                                "getItDuringPbarInjection"),
                                                        new Comparable[] {
                                                                "_shot_", new Integer(6), zero, "P_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Pbar Injection proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_", Integer.valueOf(6), zero, "P_l"
                                                        },
                                                        SDAFUtils
                                                                .sdaData(
                                                                        "ColliderShot",
                                                                        "_shot_",
                                                                        SDAFUtils.sdaCase(
                                                                                "ColliderShot",
                                                                                "Inject Pbars"),
                                                                        lastSet,
                                                                        "T:SBDPLS",
                                                                        one,
                                                                        nBunches))))),
                        progressFunctor("Pbar Injection pbar vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", FALSE, FALSE
                                                                }, /* pbars*/
                                                                "getItAtInjection"),
                                                        new Comparable[] {
                                                                "_shot_", new Integer(6), zero, "Pbar_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Pbar Injection pbar horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", TRUE, FALSE
                                                                }, /* pbars*/
                                                                "getItAtInjection"),
                                                        new Comparable[] {
                                                                "_shot_", new Integer(6), zero, "Pbar_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor("Pbar Injection pbar longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_", Integer.valueOf(6), zero, "Pbar_l"
                                                        },
                                                        FUtils.forLoop(
                                                                "bunch",
                                                                one.intValue(),
                                                                nBunches.intValue(),
                                                                SDAFUtils.sdaData(
                                                                        "ColliderShot",
                                                                        "_shot_",
                                                                        SDAFUtils.sdaCase(
                                                                                "ColliderShot",
                                                                                "Inject Pbars"),
                                                                        SDAFUtils.pbarBunch2Set(
                                                                                "bunch"),
                                                                        "T:SBDALS",
                                                                        "bunch"))))))
                });
    }

    /**
     * Builds a full collider-stage row from TeVSupertable, whose arguments are the store string, a
     * Particle and a plane code; name is at once the row title, the name2case lookup and the
     * ColliderShot case of the longitudinal reads. Transverse cells average the method's result
     * with bunchDataAverage under keys P_v, P_h, Pbar_v and Pbar_h; longitudinal cells read
     * T:SBDPLS for protons and T:SBDALS for pbars with zero as the set argument over one to
     * nBunches, averaged with FUtils.average.
     */
    private TableBuilder.HtmlTagFunctor stdEmittVarious(String name, String method, String[] rb) {
        // For example stdEmittVarious("Flattop", "getItFlatTop", rb) keys its cells with case 10
        // and reads the "Flattop" ColliderShot case; the four callers in the layouts pass Before
        // Ramp, Flattop, Squeeze and Initiate Collisions.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", name),
                        progressFunctor(name + " proton vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVSupertable",
                                                                new Comparable[] {
                                                                        "_shotString_", Proton, VERT
                                                                }, /* protons*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "P_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " proton horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVSupertable",
                                                                new Comparable[] {
                                                                        "_shotString_", Proton, HOR
                                                                }, /* protons*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "P_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "P_l"
                                                        },
                                                        SDAFUtils.sdaData(
                                                                "ColliderShot",
                                                                "_shot_",
                                                                SDAFUtils.sdaCase("ColliderShot", name),
                                                                zero,
                                                                "T:SBDPLS",
                         /* protons*/
                                                                one,
                                                                nBunches))))),
                        progressFunctor(name + " pbar vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVSupertable",
                                                                new Comparable[] {
                                                                        "_shotString_", AntiProton, VERT
                                                                }, /* pbars*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "Pbar_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " pbar horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVSupertable",
                                                                new Comparable[] {
                                                                        "_shotString_", AntiProton, HOR
                                                                }, /* pbars*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "Pbar_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " pbar longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_",
                                                                name2case.get(name),
                                                                zero,
                                                                "Pbar_l"
                                                        },
                                                        SDAFUtils.sdaData(
                                                                "ColliderShot",
                                                                "_shot_",
                                                                SDAFUtils.sdaCase("ColliderShot", name),
                                                                zero,
                                                                "T:SBDALS",
                         /* pbars*/
                                                                one,
                                                                nBunches)))))
                });
    }

    /**
     * Same row shape and keys as stdEmittVarious, but the transverse cells use TeVEmittVarious
     * with the two CBool flags instead of TeVSupertable with Particle and plane. The longitudinal
     * cells come from nnOsdaPhysicsAverage over TeVEmittLongVarious, whose argument array holds
     * the store string and one flag, TRUE for protons and FALSE for pbars.
     */
    private TableBuilder.HtmlTagFunctor old_stdEmittVarious(
            String name,
            String method,
            String[] rb) {
        // The keys use name2case.get(name) for the case slot, as in stdEmittVarious, so name must
        // again be an exact map key.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", name),
                        progressFunctor(name + " proton vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", FALSE, TRUE
                                                                }, /* protons*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "P_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " proton horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", TRUE, TRUE
                                                                }, /* protons*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "P_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        nnOsdaPhysicsAverage(
                                                "TeVEmittLongVarious",
                                                new Comparable[] {
                                                        "_shotString_", TRUE
                                                }, /* protons*/
                                                method,
                                                new Comparable[] {
                                                        "_shot_", name2case.get(name), zero, "P_l"
                                                }))),
                        progressFunctor(name + " pbar vertical"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", FALSE, FALSE
                                                                }, /* pbars*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "Pbar_v"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " pbar horizontal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        bunchDataAverage(
                                                forTuple(
                                                        storePhysicsCall(
                                                                "TeVEmittVarious",
                                                                new Comparable[] {
                                                                        "_shotString_", TRUE, FALSE
                                                                }, /* pbars*/
                                                                method),
                                                        new Comparable[] {
                                                                "_shot_", name2case.get(name), zero, "Pbar_h"
                                                        }),
                                                0.0,
                                                75.0))),
                        progressFunctor(name + " pbar longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        nnOsdaPhysicsAverage(
                                                "TeVEmittLongVarious",
                                                new Comparable[] {
                                                        "_shotString_", FALSE
                                                }, /* pbars*/
                                                method,
                                                new Comparable[] {
                                                        "_shot_", name2case.get(name), zero, "Pbar_l"
                                                })))
                });
    }

    /**
     * Remove Halo row, case 13: each transverse cell shows the TeVSupertable getItRemoveHalo
     * average followed, in brackets, by the TeVEmittVarious getItFromSyncLiteRemoveHalo average
     * under an SL_ key. The first value of each cell is bound with tempVariable to PVEmitt,
     * PHEmitt, AVEmitt or AHEmitt, the same names effectiveEmittancesFromEmittances uses.
     * Longitudinal cells read T:SBDPLS or T:SBDALS from the "Remove Halo" case with one as the set
     * argument.
     */
    private TableBuilder.HtmlTagFunctor removeHaloRow(String[] rb) {
        // A cell rendered as "21.3 [19.8]" comes from keys ending in P_v and SL_P_v with the same
        // store, case and bunch, so the two values go to columns 3 and 9 of one tuple row.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Remove Halo - FW [Sync lite] "),
                        progressFunctor("Remove Halo proton vertical"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "PVEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVSupertable",
                                                                                new Comparable[] {
                                                                                        "_shotString_", Proton, VERT
                                                                                }, /* protons*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "P_v"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, TRUE
                                                                        }, /* protons*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_P_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo proton horizontal"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "PHEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVSupertable",
                                                                                new Comparable[] {
                                                                                        "_shotString_", Proton, HOR
                                                                                }, /* protons*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "P_h"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, TRUE
                                                                        }, /* protons*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_P_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_", Integer.valueOf(13), zero, "P_l"
                                                        },
                                                        SDAFUtils.sdaData(
                                                                "ColliderShot",
                                                                "_shot_",
                                                                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                                                                one,
                                                                "T:SBDPLS",
                             /* protons*/
                                                                one,
                                                                nBunches))))),
                        progressFunctor("Remove Halo pbar vertical"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "AVEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVSupertable",
                                                                                new Comparable[] {
                                                                                        "_shotString_", AntiProton, VERT
                                                                                }, /* pbars*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "Pbar_v"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_Pbar_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo pbar horizontal"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "AHEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVSupertable",
                                                                                new Comparable[] {
                                                                                        "_shotString_", AntiProton, HOR
                                                                                }, /* pbars*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "Pbar_h"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_Pbar_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo pbar longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        FUtils.average(
                                                forTupleRaw(
                                                        new Comparable[] {
                                                                "_shot_",
                                                                Integer.valueOf(13),
                                                                zero,
                                                                "Pbar_l"
                                                        },
                                                        SDAFUtils.sdaData(
                                                                "ColliderShot",
                                                                "_shot_",
                                                                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                                                                one,
                                                                "T:SBDALS",
                             /* pbars*/
                                                                one,
                                                                nBunches))))
                                        )
                });
    }

    /**
     * Same cells as removeHaloRow, with TeVEmittVarious getItRemoveHalo and CBool flags in the
     * first value of each transverse cell instead of TeVSupertable. Its longitudinal cells use
     * osdaPhysicsAverage over TeVEmittLongVarious with the store string and TRUE for protons or
     * FALSE for pbars, instead of the direct T:SBDPLS and T:SBDALS reads.
     */
    private TableBuilder.HtmlTagFunctor old_removeHaloRow(String[] rb) {
        // The tempVariable names and tuple keys match those of removeHaloRow, so either row binds
        // the same names and feeds the same tuple columns.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Remove Halo - FW [Sync lite]"),
                        progressFunctor("Remove Halo proton vertical"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "PVEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVEmittVarious",
                                                                                new Comparable[] {
                                                                                        "_shotString_", FALSE, TRUE
                                                                                }, /* protons*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "P_v"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, TRUE
                                                                        }, /* protons*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_P_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo proton horizontal"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "PHEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVEmittVarious",
                                                                                new Comparable[] {
                                                                                        "_shotString_", TRUE, TRUE
                                                                                }, /* protons*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "P_h"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, TRUE
                                                                        }, /* protons*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_P_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        osdaPhysicsAverage(
                                                "TeVEmittLongVarious",
                                                new Comparable[] {
                                                        "_shotString_", TRUE
                                                }, /* protons*/
                                                "getItRemoveHalo",
                                                new Comparable[] {
                                                        "_shot_", new Integer(13), zero, "P_l"
                                                }))),
                        progressFunctor("Remove Halo pbar vertical"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "AVEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVEmittVarious",
                                                                                new Comparable[] {
                                                                                        "_shotString_", FALSE, FALSE
                                                                                }, /* pbars*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "Pbar_v"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_Pbar_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo pbar horizontal"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                tempVariable(
                                                        "AHEmitt",
                                                        bunchDataAverage(
                                                                forTuple(
                                                                        storePhysicsCall(
                                                                                "TeVEmittVarious",
                                                                                new Comparable[] {
                                                                                        "_shotString_", TRUE, FALSE
                                                                                }, /* pbars*/
                                                                                "getItRemoveHalo"),
                                                                        new Comparable[] {
                                                                                "_shot_", new Integer(13), zero, "Pbar_h"
                                                                        }),
                                                                0.0,
                                                                75.0))),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItFromSyncLiteRemoveHalo"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(13), zero, "SL_Pbar_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("Remove Halo pbar longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        osdaPhysicsAverage(
                                                "TeVEmittLongVarious",
                                                new Comparable[] {
                                                        "_shotString_", FALSE
                                                }, /* pbars*/
                                                "getItRemoveHalo",
                                                new Comparable[] {
                                                        "_shot_", new Integer(13), zero, "Pbar_l"
                                                })))
                });
    }

    /**
     * Begin of HEP row, case 14: transverse cells show only TeVEmittVarious getItFromSyncLiteAtHEP
     * averages under SL_ keys, with no bracketed second value. Longitudinal cells read T:SBDPLS or
     * T:SBDALS from the "HEP" case with Integer.valueOf(1) as the set argument, and unlike the
     * other full rows they have no progressFunctor before them.
     */
    private TableBuilder.HtmlTagFunctor beginOfHEPRow(String[] rb) {
        // The keys passed here name SL_P_v, SL_P_h, SL_Pbar_v and SL_Pbar_h plus P_l and Pbar_l,
        // so in the case 14 tuple row the plain transverse columns keep their NaN start value.
        return htmlTag("tr", rb, new Object[] {
                htmlTag("th", "Begin of HEP - Sync lite"),
                progressFunctor("Begin of HEP proton vertical"),
                htmlTag("td", oneDecimal(bunchDataAverage(forTuple(
                        storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", FALSE, TRUE}, /* protons*/
                        "getItFromSyncLiteAtHEP"), new Comparable[] {"_shot_", new Integer(14), zero, "SL_P_v"}), 0.0,
                        75.0))),
                progressFunctor("Begin of HEP proton horizontal"),
                htmlTag("td", oneDecimal(bunchDataAverage(forTuple(
                        storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", TRUE, TRUE}, /* protons*/
                        "getItFromSyncLiteAtHEP"), new Comparable[] {"_shot_", new Integer(14), zero, "SL_P_h"}), 0.0,
                        75.0))),
                htmlTag("td", oneDecimal(FUtils.average(forTupleRaw(new Comparable[] {"_shot_", Integer.valueOf(14), zero, "P_l"},
                        SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), Integer.valueOf(1),
                                "T:SBDPLS", /* protons*/one, nBunches))))),
                progressFunctor("Begin of HEP pbar vertical"), htmlTag("td", oneDecimal(bunchDataAverage(forTuple(
                storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", FALSE, FALSE}, /* pbars*/
                        "getItFromSyncLiteAtHEP"), new Comparable[] {"_shot_", new Integer(14), zero, "SL_Pbar_v"}), 0.0,
                75.0))),
                progressFunctor("Begin of HEP pbar horizontal"), htmlTag("td", oneDecimal(bunchDataAverage(forTuple(
                storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", TRUE, FALSE}, /* pbars*/
                        "getItFromSyncLiteAtHEP"), new Comparable[] {"_shot_", new Integer(14), zero, "SL_Pbar_h"}), 0.0,
                75.0))),
                htmlTag("td", oneDecimal(FUtils.average(forTupleRaw(new Comparable[] {"_shot_", Integer.valueOf(14), zero, "Pbar_l"},
                        SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), Integer.valueOf(1),
                                "T:SBDALS", /* pbars*/one, nBunches))))) });
    }

    /**
     * End of HEP row, case 15: transverse cells pair the TeVSupertable getItPauseHEP average with
     * a bracketed TeVEmittVarious getItFromSyncLiteEndHEP average. Longitudinal cells read the
     * same "HEP" case as Begin of HEP but at lastSet instead of set 1. It is the only data row of
     * the REST layout and the last emittance row of WHOLE; INCOMPLETE does not include it.
     */
    private TableBuilder.HtmlTagFunctor endOfHEPRow(String[] rb) {
        // Each transverse cell holds two values, for example P_v and SL_P_v, which end up in
        // columns 3 and 9 of the case 15 tuple row.
        return htmlTag("tr", rb, new Object[] {
                htmlTag("th", "End of HEP - FW [Sync lite]"),
                progressFunctor("End of HEP proton vertical"),
                htmlTag("td", new Object[]{oneDecimal(bunchDataAverage(forTuple(
                        storePhysicsCall("TeVSupertable", new Comparable[] {"_shotString_", Proton, VERT}, /* protons*/
                                "getItPauseHEP"), new Comparable[] {"_shot_", new Integer(15), zero, "P_v"}), 0.0, 75.0)), " [",
                                oneDecimal(bunchDataAverage(forTuple(
                                        storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", FALSE, TRUE},
                                                /* protons*/"getItFromSyncLiteEndHEP"),
                                        new Comparable[] {"_shot_", new Integer(15), zero, "SL_P_v"}), 0.0, 75.0)), "]"}),
                progressFunctor("End of HEP proton horizontal"), htmlTag("td",
                new Object[]{oneDecimal(bunchDataAverage(forTuple(
                        storePhysicsCall("TeVSupertable", new Comparable[] {"_shotString_", Proton, HOR},/* protons*/
                                "getItPauseHEP"), new Comparable[] {"_shot_", new Integer(15), zero, "P_h"}), 0.0, 75.0)), " [",
                                oneDecimal(bunchDataAverage(forTuple(
                                        storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", TRUE, TRUE},
                                                /* protons*/"getItFromSyncLiteEndHEP"),
                                        new Comparable[] {"_shot_", new Integer(15), zero, "SL_P_h"}), 0.0, 75.0)), "]"}),
                progressFunctor("End of HEP proton longitudinal"), htmlTag("td", oneDecimal(FUtils.average(forTupleRaw(
                new Comparable[] {"_shot_", Integer.valueOf(15), zero, "P_l"},
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), lastSet, "T:SBDPLS", /* protons*/
                        one, nBunches))))),
                progressFunctor("End of HEP pbar vertical"), htmlTag("td",
                new Object[]{oneDecimal(bunchDataAverage(forTuple(
                        storePhysicsCall("TeVSupertable", new Comparable[] {"_shotString_", AntiProton, VERT}, /* pbars*/
                                "getItPauseHEP"), new Comparable[] {"_shot_", new Integer(15), zero, "Pbar_v"}), 0.0, 75.0)), " [",
                                oneDecimal(bunchDataAverage(forTuple(
                                        storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", FALSE, FALSE},
                                            /* pbars*/"getItFromSyncLiteEndHEP"),
                                        new Comparable[] {"_shot_", new Integer(15), zero, "SL_Pbar_v"}), 0.0, 75.0)), "]"}),
                progressFunctor("End of HEP pbar horizontal"), htmlTag("td",
                new Object[]{oneDecimal(bunchDataAverage(forTuple(
                        storePhysicsCall("TeVSupertable", new Comparable[] {"_shotString_", AntiProton, HOR},/* pbars*/
                                "getItPauseHEP"), new Comparable[] {"_shot_", new Integer(15), zero, "Pbar_h"}), 0.0, 75.0)), " [",
                                oneDecimal(bunchDataAverage(forTuple(
                                        storePhysicsCall("TeVEmittVarious", new Comparable[] {"_shotString_", TRUE, FALSE},
                                                /* pbars*/"getItFromSyncLiteEndHEP"),
                                        new Comparable[] {"_shot_", new Integer(15), zero, "SL_Pbar_h"}), 0.0, 75.0)), "]"}),
                progressFunctor("End of HEP pbar longitudinal"), htmlTag("td", oneDecimal(FUtils.average(forTupleRaw(
                new Comparable[] {"_shot_", Integer.valueOf(15), zero, "Pbar_l"},
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), lastSet, "T:SBDALS", /* pbars*/
                        one, nBunches))))) });
    }

    /**
     * Same cells as endOfHEPRow with TeVEmittVarious getItPauseHEP and CBool flags in place of
     * TeVSupertable, and longitudinal cells from osdaPhysicsAverage over TeVEmittLongVarious with
     * getItPauseHEP instead of the direct HEP reads.
     */
    private TableBuilder.HtmlTagFunctor old_endOfHEPRow(String[] rb) {
        // Keys and progress labels are the same as in endOfHEPRow, so both rows would fill the
        // case 15 tuple row identically by column name.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "End of HEP - FW [Sync lite]"),
                        progressFunctor("End of HEP proton vertical"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, TRUE
                                                                        }, /* protons*/
                                                                        "getItPauseHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "P_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, TRUE
                                                                        }, /* protons*/
                                                                        "getItFromSyncLiteEndHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "SL_P_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("End of HEP proton horizontal"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, TRUE
                                                                        }, /* protons*/
                                                                        "getItPauseHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "P_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, TRUE
                                                                        }, /* protons*/
                                                                        "getItFromSyncLiteEndHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "SL_P_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("End of HEP proton longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        osdaPhysicsAverage(
                                                "TeVEmittLongVarious",
                                                new Comparable[] {
                                                        "_shotString_", TRUE
                                                }, /* protons*/
                                                "getItPauseHEP",
                                                new Comparable[] {
                                                        "_shot_", new Integer(15), zero, "P_l"
                                                }))),
                        progressFunctor("End of HEP pbar vertical"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItPauseHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "Pbar_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", FALSE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItFromSyncLiteEndHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "SL_Pbar_v"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("End of HEP pbar horizontal"),
                        htmlTag(
                                "td",
                                new Object[] {
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItPauseHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "Pbar_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        " [",
                                        oneDecimal(
                                                bunchDataAverage(
                                                        forTuple(
                                                                storePhysicsCall(
                                                                        "TeVEmittVarious",
                                                                        new Comparable[] {
                                                                                "_shotString_", TRUE, FALSE
                                                                        }, /* pbars*/
                                                                        "getItFromSyncLiteEndHEP"),
                                                                new Comparable[] {
                                                                        "_shot_", new Integer(15), zero, "SL_Pbar_h"
                                                                }),
                                                        0.0,
                                                        75.0)),
                                        "]"
                                }),
                        progressFunctor("End of HEP pbar longitudinal"),
                        htmlTag(
                                "td",
                                oneDecimal(
                                        osdaPhysicsAverage(
                                                "TeVEmittLongVarious",
                                                new Comparable[] {
                                                        "_shotString_", FALSE
                                                }, /* pbars*/
                                                "getItPauseHEP",
                                                new Comparable[] {
                                                        "_shot_", new Integer(15), zero, "Pbar_l"
                                                })))
                });
    }

    /**
     * Initial luminosity row: C:B0ILUM and C:D0FZTL read from the "HEP" case with one as the set
     * argument, where the case is a plain name rather than an sdaCase, each followed by a unit
     * label cell. It is static, makes no forTuple call and therefore adds nothing to the tuple.
     */
    private static TableBuilder.HtmlTagFunctor luminocitiesRow(String[] rb) {
        // The same two reads appear as divisors in the effective-emittance formulas, with the same
        // argument lists: B0ILUM with a trailing zero, D0FZTL without.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Initial Lumosity"),
                        htmlTag(
                                "td",
                                twoDecimals(
                                        SDAFUtils.sdaData(
                                                "ColliderShot",
                                                "_shot_",
                                                "HEP",
                                                one,
                                                "C:B0ILUM",
                                                zero))),
                        htmlTag("td", "E30, CDF"),
                        htmlTag(
                                "td",
                                oneDecimal(SDAFUtils.sdaData("ColliderShot", "_shot_", "HEP", one, "C:D0FZTL"))),
                        htmlTag("td", "E30, DZero"),
                        htmlTag("td", "."),
                        htmlTag("td", ".")
                });
    }

    /**
     * Effective emittance row with three estimates, two from luminosity (CDF and D0) and one from
     * the transverse emittances, each bound with tempVariable (EEmittLCDF, EEmittLD0, EEmittE) and
     * shown to one decimal after a label ending in a non-breaking space. The last three cells are
     * ".".
     */
    private TableBuilder.HtmlTagFunctor effectiveEmittancesRow(String[] rb) {
        // In the WHOLE and INCOMPLETE layouts this row comes after removeHaloRow, which binds
        // PVEmitt, PHEmitt, AVEmitt and AHEmitt, the names effectiveEmittancesFromEmittances binds
        // again.
        return htmlTag(
                "tr",
                rb,
                new Object[] {
                        htmlTag("th", "Eff. Emittance from Luminosities CDF, D0, emittancies"),
                        progressFunctor("Effective Emittances"),
                        htmlTag("td", new Object[]{"CDF&nbsp;",
                            oneDecimal(tempVariable("EEmittLCDF", effectiveEmittancesFromLuminocitiesCDF()))}),
                        htmlTag("td", new Object[]{"D0&nbsp;",
                            oneDecimal(tempVariable("EEmittLD0", effectiveEmittancesFromLuminocitiesD0()))}),
                        htmlTag("td", new Object[]{"From Emitt.&nbsp;",
                            oneDecimal(tempVariable("EEmittE", effectiveEmittancesFromEmittances()))}),
                        htmlTag("td", "."), htmlTag("td", "."), htmlTag("td", ".")
                });
    }

    /**
     * Computes 0.25 * 6.0 * 1e-8 * TevatronF0 * TevatronBetaGamma * HourGlassFact * SBDPIS *
     * SBDAIS divided by pi * TevatronNumBunches * TevatronBetaStarCDF * B0ILUM. The T:SBDPIS and
     * T:SBDAIS reads come from the "Remove Halo" case at lastSet, the hour-glass factor is the
     * TeVLuminosityComparison hourGlassFact store average, and the divisor reads the HEP case at
     * set one. The bare names are placeholders that run() replaces with Doubles.
     */
    private Functor effectiveEmittancesFromLuminocitiesCDF() {
        // With every numerator factor after the three constants equal to 1 and every divisor
        // factor except pi equal to 1, the result is 0.25 * 6 * 1e-8 / pi = 1.5e-8 / 3.14159,
        // about 4.77e-9; each other factor scales it directly or inversely.
        return FUtils.div(FUtils.mult(new Object[] { new Double(0.25),
                        new Double(6.0),
                        new Double(1.0E-8), // convert units
                        "TevatronF0", "TevatronBetaGamma",
                        tempVariable("HourGlassFact",
                                storePhysicsAverage(
                                        "TeVLuminosityComparison",
                                        new Comparable[] { "_shotString_" },
                                        "hourGlassFact")),
                        SDAFUtils.sdaData(
                                "ColliderShot",
                                "_shot_",
                                "Remove Halo",
                                lastSet,
                                "T:SBDPIS",
                                zero),
                        SDAFUtils.sdaData(
                                "ColliderShot",
                                "_shot_",
                                "Remove Halo",
                                lastSet,
                                "T:SBDAIS",
                                zero) }), FUtils.mult(new Object[] { FUtils.PI(), // pi
                "TevatronNumBunches",
                "TevatronBetaStarCDF", // beta*
                SDAFUtils.sdaData("ColliderShot", "_shot_", "HEP", one, "C:B0ILUM", zero) }));
    }

    /**
     * Same formula as the CDF version with the hourGlassFactD0 average (bound as HourGlassFactD0),
     * TevatronBetaStarD0 and the C:D0FZTL HEP read in place of their CDF counterparts.
     * TevatronBetaStarD0 is the beta-star placeholder run() substitutes first, so it is filled
     * even when the CDF lookup fails.
     */
    private Functor effectiveEmittancesFromLuminocitiesD0() {
        // The numerator shares its T:SBDPIS and T:SBDAIS reads and constants with the CDF version,
        // so the two results differ only through the hour-glass factor, beta-star and the
        // luminosity divisor.
        return FUtils.div(FUtils.mult(new Object[] { new Double(0.25),
                        new Double(6.0),
                        new Double(1.0E-8), // convert units
                        "TevatronF0", "TevatronBetaGamma",
                        tempVariable("HourGlassFactD0", storePhysicsAverage(
                                "TeVLuminosityComparison",
                                new Comparable[] { "_shotString_" },
                                "hourGlassFactD0")),
                        SDAFUtils.sdaData(
                                "ColliderShot",
                                "_shot_",
                                "Remove Halo",
                                lastSet,
                                "T:SBDPIS",
                                zero),
                        SDAFUtils.sdaData(
                                "ColliderShot",
                                "_shot_",
                                "Remove Halo",
                                lastSet,
                                "T:SBDAIS",
                                zero) }), FUtils.mult(new Object[] { FUtils.PI(), // pi
                "TevatronNumBunches",
                "TevatronBetaStarD0", // beta*
                SDAFUtils.sdaData("ColliderShot", "_shot_", "HEP", one, "C:D0FZTL")
        }));
    }

    /**
     * Returns 0.5 * sqrt((PV + AV) * (PH + AH)), each term being the TeVSupertable getItRemoveHalo
     * average for one particle and plane. With PV 20, AV 10, PH 16 and AH 8 the product is 30 * 24
     * = 720, its root is 26.83 and half of that is 13.4 after oneDecimal. Unlike removeHaloRow,
     * these calls are not wrapped in forTuple and so produce no tuple keys.
     */
    private Functor effectiveEmittancesFromEmittances() {
        // The additions pair proton with pbar in one plane, vertical in the first sum and
        // horizontal in the second, before the two planes are multiplied.
        return FUtils.mult(
                        0.5,
                        FUtils.sqrt(
                                FUtils.mult(
                                FUtils.add(
                                tempVariable("PVEmitt", bunchDataAverage(storePhysicsCall(
                                "TeVSupertable", new Comparable[] {"_shotString_", Proton, VERT}, "getItRemoveHalo"), 0.0, 75.0)),
                                tempVariable("AVEmitt", bunchDataAverage(storePhysicsCall(
                                "TeVSupertable",
                                new Comparable[] {"_shotString_", AntiProton, VERT},
                                "getItRemoveHalo"), 0.0, 75.0))), FUtils.add(
                                tempVariable("PHEmitt", bunchDataAverage(storePhysicsCall(
                                "TeVSupertable", new Comparable[] {"_shotString_", Proton, HOR},"getItRemoveHalo"), 0.0, 75.0)),
                                tempVariable("AHEmitt", bunchDataAverage(storePhysicsCall(
                                "TeVSupertable",
                                new Comparable[] {"_shotString_", AntiProton, HOR},
                                "getItRemoveHalo"), 0.0, 75.0))))));
    }

    /**
     * Same expression as effectiveEmittancesFromEmittances with TeVEmittVarious and the CBool flag
     * pairs in place of TeVSupertable with Particle and plane.
     */
    private Functor old_effectiveEmittancesFromEmittances() {
        // The 0.5 factor and the sum-then-multiply order are the same as in
        // effectiveEmittancesFromEmittances, so for equal inputs the two give the same number.
        return FUtils.mult(0.5,
                FUtils.sqrt(FUtils.mult(FUtils.add(
                        // protons vertical
                        tempVariable(
                                "PVEmitt", bunchDataAverage(
                                storePhysicsCall(
                                "TeVEmittVarious", new Comparable[] { "_shotString_", FALSE, TRUE }, // proton
                        "getItRemoveHalo"), // remove halo
                                0.0, 75.0)), tempVariable(
                                "AVEmitt", // pbar vertical
                        bunchDataAverage(storePhysicsCall(
                                "TeVEmittVarious", new Comparable[] { "_shotString_", FALSE, FALSE }, // pbar
                        "getItRemoveHalo"), // remove halo
                                0.0, 75.0))), FUtils.add(
                        // proton horizontal
                        tempVariable(
                                "PHEmitt", bunchDataAverage(storePhysicsCall(
                                "TeVEmittVarious", new Comparable[] { "_shotString_", TRUE, TRUE }, // proton
                        "getItRemoveHalo"), // remove halo
                                0.0, 75.0)), tempVariable(
                                "AHEmitt", // pbar horizontal
                        bunchDataAverage(storePhysicsCall(
                                "TeVEmittVarious", new Comparable[] { "_shotString_", TRUE, FALSE }, // pbar
                        "getItRemoveHalo"), // remove halo
                                0.0, 75.0))))));
    }

    /**
     * MI layout: the column header and the two MI rows only, with no summary strip, followed by a
     * centred disclaimer link and a line with the generation time from curDateFunctor. The MI rows
     * call getItAt8GeV and getIt150AfterCoalesced.
     */
    public TableBuilder.HtmlTagFunctor getMITableStructure() {
        // The header takes rowBackground here, so the first MI row is white and the second shaded.
        return htmlTag("html", htmlTag("body", new String[] {"style", "color:navy;font-size:16;font-weight:bold"}, new Object[] {
                htmlTag("h2", "Recomputed Emittances Table (MI rows)"),
                htmlTag("table", new String[] {"border", "1"},
                        new Object[] {columnNames(rowBackground), miEmittVariousRow("MI 8 GeV", "getItAt8GeV", whiteBackground),
                            miEmittVariousRow("MI 150 GeV", "getIt150AfterCoalesced", rowBackground),}),
                htmlTag( // separate links from the table
                        "p", htmlTag("center", htmlTag("font", new String[] {"size", "2"}, htmlTag("a", // disclaimer
                                new String[] {"href", "http://www.velvetro.gov/pub/disclaim.html"}, htmlTag("u", "Security, Privacy, Legal"))))),
                htmlTag("p", new Object[] {"Generated on ", curDateFunctor()})}));
    }

    /**
     * WHOLE layout: the summary strip from headerLine, then the accumulator, recycler and two MI
     * rows, the three injection rows, the four stdEmittVarious stages (Before Ramp, Flattop,
     * Squeeze, Initiate Collisions), Remove Halo, Begin and End of HEP, effective emittances and
     * luminosities. Below the table come the disclaimer link, a link to a description of the
     * effective-emittance method and the generation time.
     */
    public TableBuilder.HtmlTagFunctor getWholeTableStructure() {
        // Row order in the array is display order; the background argument alternates starting
        // from whiteBackground for the header, so moving a row means swapping backgrounds to keep
        // the stripes.
        return htmlTag(
                "html",
                htmlTag(
                        "body",
                        new String[] { "style", "color:navy;font-size:16;font-weight:bold" },
                        new Object[] {
                                htmlTag("h2", "Recomputed Emittances Table"),
                                headerLine(),
                                htmlTag("table", new String[] { "border", "1" }, new Object[] {
                                                columnNames(whiteBackground),
                                                accumulatorRow(rowBackground),
                                                recyclerRow(whiteBackground),
                                                miEmittVariousRow("MI 8 GeV", "getItAt8GeV", rowBackground),
                                                miEmittVariousRow("MI 150 GeV", "getIt150AfterCoalesced", whiteBackground),
                                                protonInjectionRow(rowBackground),
                                                pbarInjectionPorchRow(whiteBackground), pbarInjectionRow(rowBackground),
                                                stdEmittVarious(
                                                        "Before Ramp",
                                                        "getItBeforeRamp",
                                                        whiteBackground),
                                                stdEmittVarious(
                                                        "Flattop",
                                                        "getItFlatTop",
                                                        rowBackground),
                                                stdEmittVarious(
                                                        "Squeeze",
                                                        "getItAtSqueeze",
                                                        whiteBackground),
                                                stdEmittVarious(
                                                        "Initiate Collisions", "getItAtInitiateCollisions",
                                                        rowBackground), removeHaloRow(whiteBackground), beginOfHEPRow(rowBackground),
                                        endOfHEPRow(whiteBackground), effectiveEmittancesRow(rowBackground),
                                        luminocitiesRow(whiteBackground)}),
                                htmlTag( // separate links from the table
                                        "p",
                                        htmlTag(
                                                "center",
                                                htmlTag(
                                                        "font",
                                                        new String[] { "size", "2" },
                                                        htmlTag(
                                                                "a", // disclaimer
                                                                new String[] {
                                                                        "href",
                                                                        "http://www.velvetro.gov/pub/disclaim.html"},
                                                                htmlTag(
                                                                        "u",
                                                                        "Security, Privacy, Legal"))))),
                                htmlTag( // see how made
                                        "a",
                                        new String[] {
                                                "href",
                                                "http://www-bd.velvetro.gov/SDA_Viewer/MinitableDescriptions/EffectiveEmittancies.html"},
                                        "See how effective emittancies are computed"),
                                htmlTag( // generation time
                                        "p", new Object[] { "Generated on ", curDateFunctor()}) }));
    }

    /**
     * INCOMPLETE layout: the WHOLE rows without Squeeze and End of HEP, so Flattop is followed by
     * Initiate Collisions and Begin of HEP is the last emittance row; the backgrounds from
     * Initiate Collisions on are shifted by one compared with WHOLE.
     */
    public TableBuilder.HtmlTagFunctor getIncompleteTableStructure() {
        // Footer, effective-emittance link and generation time are the same as in WHOLE.
        return htmlTag(
                "html",
                htmlTag(
                        "body",
                        new String[] { "style", "color:navy;font-size:16;font-weight:bold" },
                        new Object[] {
                                htmlTag("h2", "Recomputed Emittances Table - incomplete"),
                                headerLine(),
                                htmlTag("table", new String[] { "border", "1" }, new Object[] {
                                                columnNames(whiteBackground),
                                                accumulatorRow(rowBackground),
                                                recyclerRow(whiteBackground),
                                                miEmittVariousRow("MI 8 GeV", "getItAt8GeV", rowBackground),
                                                miEmittVariousRow("MI 150 GeV",
                                                        "getIt150AfterCoalesced",
                                                        whiteBackground),
                                                protonInjectionRow(rowBackground),
                                                pbarInjectionPorchRow(whiteBackground), pbarInjectionRow(rowBackground),
                                                stdEmittVarious(
                                                        "Before Ramp",
                                                        "getItBeforeRamp",
                                                        whiteBackground),
                                                stdEmittVarious(
                                                        "Flattop",
                                                        "getItFlatTop",
                                                        rowBackground),
                                                stdEmittVarious(
                                                        "Initiate Collisions",
                                                        "getItAtInitiateCollisions",
                                                        whiteBackground), removeHaloRow(rowBackground), beginOfHEPRow(whiteBackground),
                                        effectiveEmittancesRow(rowBackground), luminocitiesRow(whiteBackground)}),
                                htmlTag( // separate links from the table
                                        "p",
                                        htmlTag(
                                                "center",
                                                htmlTag(
                                                        "font",
                                                        new String[] { "size", "2" },
                                                        htmlTag(
                                                                "a", // disclaimer
                                                                new String[] {
                                                                        "href",
                                                                        "http://www.velvetro.gov/pub/disclaim.html"},
                                                                htmlTag(
                                                                        "u",
                                                                        "Security, Privacy, Legal"))))),

                                htmlTag( // see how made
                                        "a",
                                        new String[] {
                                                "href",
                                                "http://www-bd.velvetro.gov/SDA_Viewer/MinitableDescriptions/EffectiveEmittancies.html"},
                                        "See how effective emittancies are computed"),
                                htmlTag( // generation time
                                        "p", new Object[] { "Generated on ", curDateFunctor()}) }));
    }

    /**
     * REST layout: only the column header and the End of HEP row, with no summary strip and no
     * effective-emittance link. The h2 title is placed as the first child of the table element,
     * before the header row.
     */
    public TableBuilder.HtmlTagFunctor getRestTableStructure() {
        // The header takes rowBackground and the End of HEP row whiteBackground, the reverse of
        // their order in WHOLE.
        return htmlTag(
                "html",
                htmlTag(
                        "body",
                        new String[] { "style", "color:navy;font-size:16;font-weight:bold" },
                        new Object[] {
                                htmlTag(
                                        "table",
                                        new String[] { "border", "1" }, // table
                                        new Object[] {
                                                htmlTag(
                                                        "h2",
                                                        "Recomputed Emittances Table - the rest"), // header
                                                columnNames(rowBackground), // column names
                                                endOfHEPRow(whiteBackground) }), // first and only row
                                htmlTag( // separate links from the table
                                        "p",
                                        htmlTag(
                                                "center",
                                                htmlTag(
                                                        "font",
                                                        new String[] { "size", "2" },
                                                        htmlTag(
                                                                "a", // disclaimer
                                                                new String[] {
                                                                        "href",
                                                                        "http://www.velvetro.gov/pub/disclaim.html"},
                                                                htmlTag(
                                                                        "u",
                                                                        "Security, Privacy, Legal"))))),
                                htmlTag( // generation time
                                        "p", new Object[] { "Generated on ", curDateFunctor()}) }));
    }

    /**
     * Factory for a WHOLE builder for one store; nothing is computed until run() is called.
     */
    public static EmittancesTableBuilder startBuildingWholeTable(int store, String directory) {
        return new EmittancesTableBuilder(store, WHOLE, directory);
    }

    /**
     * Factory for an INCOMPLETE builder for one store; its file names carry the incompleted_
     * prefix.
     */
    public static EmittancesTableBuilder startBuildingIncompletedTable(int store, String directory) {
        return new EmittancesTableBuilder(store, INCOMPLETE, directory);
    }

    /**
     * Factory for a REST builder for one store; its file names carry the rest_ prefix.
     */
    public static EmittancesTableBuilder startBuildingRestTable(int store, String directory) {
        return new EmittancesTableBuilder(store, REST, directory);
    }

    /**
     * Factory for an MI builder for one store; its file names carry the mi_ prefix.
     */
    public static EmittancesTableBuilder startBuildingMITable(int store, String directory) {
        return new EmittancesTableBuilder(store, MI, directory);
    }

    /**
     * Takes a list of stores and queues each parseable one; see the list constructor for the
     * separators and skipping rules.
     */
    public static EmittancesTableBuilder startBuildingWholeTable(String store, String directory) {
        return new EmittancesTableBuilder(store, WHOLE, directory);
    }

    /**
     * List form of the INCOMPLETE factory; the store field stays 0 until run() takes the first
     * store.
     */
    public static EmittancesTableBuilder startBuildingIncompletedTable(String store, String directory) {
        return new EmittancesTableBuilder(store, INCOMPLETE, directory);
    }

    /**
     * List form of the REST factory; the stores are processed in ascending order whatever their
     * order in the string.
     */
    public static EmittancesTableBuilder startBuildingRestTable(String store, String directory) {
        return new EmittancesTableBuilder(store, REST, directory);
    }

    /**
     * List form of the MI factory; repeated numbers in the list are processed once.
     */
    public static EmittancesTableBuilder startBuildingMITable(String store, String directory) {
        return new EmittancesTableBuilder(store, MI, directory);
    }

    /**
     * Runs WHOLE builders for three fixed stores one after another in the calling thread, then
     * evaluates a single SDA request for T:SBDALS from the Flattop case of a fourth store, wrapped
     * in a data tag, and prints its result. System.exit ends the JVM afterwards.
     */
    public static void main(String[] argv) {
        // Each store gets its own builder, so each run() has a one-element queue and writes its
        // own set of files.
        int stores[] = {5355, 5358, 5359};
        for (int i = 0; i < stores.length; i++) {
            // run() is called directly and returns only after that store's files are written.
            EmittancesTableBuilder etb = new EmittancesTableBuilder(stores[i], WHOLE, "/home/analyst");
            etb.run();
        }

        // The store is given as an Integer rather than through the _shot_ placeholder, so no
        // substitution is needed before consolidation.
        Integer store = new Integer(5357);
        String name = "Flattop";
        // The remaining arguments zero, 1 and 36 follow the same pattern as the longitudinal reads
        // in stdEmittVarious, which pass zero, one and nBunches.
        Functor f =
                htmlTag(
                        "data",
                        SDAFUtils.sdaData(
                                "ColliderShot",
                                store,
                                SDAFUtils.sdaCase("ColliderShot", name),
                                zero,
                                "T:SBDALS",
                                new Integer(1),
                                new Integer(36)));

        // Consolidation comes before evaluation, the same order run() uses.
        SDAFUtils.consolidate(f);
        // The result is printed through its toString, as run() does when writing the HTML file.
        Object results = f.evaluate();
        System.out.println(results.toString());
        // Ends the JVM with status 0 once the output is printed.
        System.exit(0);
    }


}
