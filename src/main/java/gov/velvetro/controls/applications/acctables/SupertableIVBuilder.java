/*
 * Builds a per-store summary table in which every numbered column is a lazily evaluated functor
 * expression over logged device data, physics-class results and one web lookup. getStructure
 * assembles the column expressions around placeholder strings such as "_shot_", "_rec_shot_" and
 * "TevatronF0". The two compute methods replace those placeholders with values for each store,
 * consolidate the data fetches and evaluate the expressions into formatted strings. The rest of
 * the class works on the stored rows: rearrange and sync copy columns between this builder's
 * tables and the parent builder's tables, and staticRecomputeIntegrals rebuilds the running totals
 * in columns 20 to 22 from columns 18 and 19. The column order recorded by LinkedTreeMap ties
 * getStructure, reorganize_columns and sync together.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.applications.storephysics.Particle;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDADataGetter;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Inherits the shared state used here (flags, shots, structure, msec, nColumns, structColumns,
 * write2db, verbose) and the column helpers (bunchDataAverage, tempVariable, storePhysicsCall and
 * the like) from SupertableIIIBuilder. This class overrides the table name, the column structure
 * and both compute paths.
 */
public class SupertableIVBuilder extends SupertableIIIBuilder
{

    /**
     * Computed rows are written under this name. Methods that need the parent builder's table
     * (rearrange, getSt2ColumnNames) reach it through super.tableName().
     */
    @Override
    String tableName()
    {
        return "stowner.new_sda_supertable_IV";
    }

    /**
     * These static fields are declared above dummy, which sits near the end of the class. Static
     * initializers run in textual order, and dummy's constructor builds the whole structure that
     * uses these particles, so they must already be set when it runs.
     */
    static Particle Proton = new Particle("Proton");
    static Particle AntiProton = new Particle("AntiProton");
    /**
     * HOR and VERT are only passed as the orientation argument of the TeVSupertable calls. The H/V
     * emittance column pairs differ only in this argument.
     */
    static Integer HOR = new Integer(0x401);
    static Integer VERT = new Integer(0x402);
    /**
     * Passed as the fourth argument of the MISBDdata calls in columns 110 to 116. Columns 110 and
     * 111 use SBD_01, while 112, 113 and 116 use SBD_04.
     */
    static Integer SBD_01 = 20010;
    static Integer SBD_04 = 20013;

    /**
     * Replaces the inherited structure with this table's column map. Every factory below goes
     * through this constructor, so each builder gets its own freshly built set of functors.
     */
    SupertableIVBuilder()
    {
        structure = getStructure();
    }

    /**
     * Builder for one store with every column selected. Passing -1, as sync does, gives a builder
     * whose structure is used only for its column order.
     */
    public static SupertableIVBuilder getWholeTableBuilderIV(
            int shot)
    {
        // The flags set chooses which column keys are computed, and the shots set chooses the
        // stores. A TreeSet keeps the stores in ascending order, which the batch compute relies on
        // to match result rows to stores.
        SupertableIVBuilder sb = new SupertableIVBuilder();
        sb.flags = getCompleteSet();
        sb.shots = new TreeSet();
        sb.shots.add(new Integer(shot));
        return sb;
    }

    /**
     * Parses a list of store numbers. For example, "5456, 5455" splits on space, comma and tab
     * into 5456 and 5455, and the TreeSet holds them as {5455, 5456}. A token that is not an
     * integer throws NumberFormatException from the Integer constructor, and a repeated store
     * collapses to one entry.
     */
    public static SupertableIVBuilder getWholeTableBuilderIV(
            String shots)
    {
        SupertableIVBuilder sb = new SupertableIVBuilder();
        sb.flags = getCompleteSet();
        sb.shots = new TreeSet();
        StringTokenizer st = new StringTokenizer(shots, " ,\t");
        while (st.hasMoreTokens()) sb.shots.add(new Integer(st.nextToken()));
        return sb;
    }

    /**
     * Same parsing, but the selected columns come from the inherited getFlagsSet, which interprets
     * the string f.
     */
    public static SupertableIVBuilder getWholeTableBuilderIV(
            String shots,
            String f)
    {
        SupertableIVBuilder sb = new SupertableIVBuilder();
        sb.flags = getFlagsSet(f);
        sb.shots = new TreeSet();
        StringTokenizer st = new StringTokenizer(shots, " ,\t");
        while (st.hasMoreTokens()) sb.shots.add(new Integer(st.nextToken()));
        return sb;
    }

    /**
     * Copies the caller's column set into a new HashSet, so later changes to fl do not alter the
     * builder's selection. The store string is parsed exactly as in the other overloads.
     */
    public static SupertableIVBuilder getWholeTableBuilderIV(
            String shots,
            Set<Integer> fl)
    {
        SupertableIVBuilder sb = new SupertableIVBuilder();
        sb.flags = new HashSet(fl);
        sb.shots = new TreeSet();
        StringTokenizer st = new StringTokenizer(shots, " ,\t");
        while (st.hasMoreTokens()) sb.shots.add(new Integer(st.nextToken()));
        return sb;
    }

    /**
     * Selects the inherited begin-HEP column set for a single store instead of the complete set.
     */
    public static SupertableIVBuilder getBeginHEPTableBuilderIV(
            int shot)
    {
        SupertableIVBuilder sb = new SupertableIVBuilder();
        sb.flags = getBeginHEPSet();
        sb.shots = new TreeSet();
        sb.shots.add(new Integer(shot));
        return sb;
    }

    /**
     * Non-static inner functor that returns the last row of a two-dimensional double array. It
     * prints each element with its index as a side effect. Its argument must evaluate to a
     * double[][] with at least one row; an empty outer array fails at index -1.
     */
    private class LastArrayFunctor extends AbstractFunctor
    {

        LastArrayFunctor()
        {
            super("LastArrayFunctor", new java.util.LinkedList());
        }

        @Override
        public Object evaluate()
        {
            double[][] arr = (double[][]) FUtils.evaluateArgument(getArgument(0));
            double[] a = arr[arr.length - 1];
            for (int i = 0; i < a.length; i++)
            {
                TableBuilder.pln(">" + i + " --> " + a[i]);
            }
            return a;
        }
    }

    /**
     * Wraps par as the single argument of a new LastArrayFunctor. Evaluation happens only when the
     * returned functor is evaluated.
     */
    Functor lastArray(Object par)
    {
        Functor f = new LastArrayFunctor();
        f.addArgument(par);
        return f;
    }

    /**
     * Fetches a tab-separated lifetime-fit table by HTTP POST, parses it into a map keyed by store
     * and returns the row for the requested store as a map from column header to value. The first
     * argument is the store, and it appears both in the request body and in the final lookup.
     */
    private static class ElliotLifetimesFunctor extends AbstractFunctor
    {

        ElliotLifetimesFunctor()
        {
            super("ElliotLifetimesFunctor", new java.util.LinkedList());
        }

        /**
         * Cache for a successful lookup. It is set only by the final return, so a missing store (a
         * null lookup) or a failed read leaves it null, and the next evaluate repeats the request.
         */
        Map<String, Double> result = null;

        @Override
        public Object evaluate()
        {
            if (result != null) return result;
            // Arguments are evaluated first so that l.get(0) holds the substituted store value,
            // not the "_shot_" placeholder, before it is placed into the request body.
            FUtils.evaluateArguments(getArguments());
            List l = getArguments();
            // Rows are kept per store. Each row is a LinkedTreeMap, so it stays sorted by header
            // name but also records the header order in which values were added.
            Map<Integer, LinkedTreeMap<String, Double>> theTable = new TreeMap();
            String[] columns = null;
            try
            {
                URL url = new URL("http://bd-web.example/tevatronDecayFits/show.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The connection must be set for output before connect, because the form
                // parameters are written to the request body. The writer is flushed and closed
                // before the response is read, so the full request has been sent.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.connect();
                PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()));
                // Only the astore parameter varies. It is the evaluated first argument, for
                // example astore=5456 after substitution.
                out.println("bunch=0&fit=0&source=C:B0ILUM&stores=0&astore="+l.get(0)+"&fileType=tab&submit=Go");
                out.flush();
                out.close();
                LineNumberReader lnr = new LineNumberReader(new InputStreamReader(conn.getInputStream()));
                String line = lnr.readLine();
                while (line != null)
                {
                    line = line.trim();
                    // markup lines are skipped
                    if (!line.startsWith("<"))
                    {
                        // The first non-markup line is the header. Its tab-separated names become
                        // the map keys, and columns 172 to 188 look values up by these exact
                        // names.
                        if (columns == null)
                        {
                            columns = line.split("\t");
                        }
                        else
                        {
                            String[] values = line.split("\t");
                            Integer store;
                            // Rows whose first field is not an integer are dropped instead of
                            // failing the read. This is how leftover text lines in the response
                            // are skipped.
                            try
                            {
                                store = new Integer(values[0]);
                            }
                            catch (Exception exc)
                            {
                                store = null;
                            }
                            if (store != null)
                            {
                                LinkedTreeMap<String, Double> vals = new LinkedTreeMap();
                                // Pairs each value with the header in the same position and stops
                                // at the shorter of the two rows. For example, header "store, A,
                                // B" against row "5456, 1.5" gives {A=1.5} and no B entry. Index 0
                                // holds the store and is not stored as a value.
                                for (int i = 1; i < values.length && i < columns.length; i++)
                                {
                                    // A value that is not numeric throws here. The outer catch
                                    // then turns the whole read into the error string, not just
                                    // that row.
                                    vals.put(columns[i], new Double(values[i]));
                                }
                                theTable.put(store, vals);
                            }
                        }
                    }
                    line = lnr.readLine();
                }
                conn.disconnect();
            }
            catch (Exception exc)
            {
                // Any failure in connecting, writing or parsing returns a String instead of a Map.
                // Callers such as MapFunctor that cast the result to Map require the successful
                // path.
                return "Error readng the URL for store " + l.get(0);
            }
            // Re-parses the argument through toString, so either an Integer or a numeric String
            // store selects the same row. The cache is set to the row found, or to null when the
            // store is absent.
            return result = theTable.get(new Integer(l.get(0).toString()));
        }
    }

    /**
     * Creates the lifetimes functor with the store as its only argument. Columns 172 to 188 call
     * this with the "_shot_" placeholder.
     */
    public static Functor lifetimesFunctor(Object shot)
    {
        Functor f = new ElliotLifetimesFunctor();
        f.addArgument(shot);
        return f;
    }
    
    /**
     * Looks up one key in a map produced by another functor.
     */
    private static class MapFunctor extends AbstractFunctor
    {

        MapFunctor()
        {
            super("MapFunctor", new java.util.LinkedList());
        }

        @Override
        public Object evaluate()
        {
            // Both arguments are evaluated first, so the first one, typically the lifetimes temp
            // variable, has already produced its map. That result must be a Map for the cast on
            // the next lines.
            FUtils.evaluateArguments(getArguments());
            List l = getArguments();
            Map m = (Map)l.get(0);
            return m.get(l.get(1));
        }        
    }

    /**
     * Builds a MapFunctor whose first argument supplies the map and whose second is the key.
     */
    public static Functor map(Object val1, Object val2)
    {
        Functor f = new MapFunctor();
        f.addArgument(val1);
        f.addArgument(val2);
        return f;
    }

    
    /**
     * A TreeMap that also remembers the order in which keys were first added. Iteration and
     * lastKey follow the sorted order, while getList gives the insertion order used by
     * reorganize_columns and sync.
     */
    public static final class LinkedTreeMap<K,V> extends TreeMap<K,V>
    {
        public LinkedTreeMap() {}
        
        public LinkedTreeMap(Comparator<? super K> c)
        {
            super(c);
        }
        
        /**
         * Holds each key once, in first-insertion order. It stays in step with the map only
         * through the overridden put, putAll, remove and clear, so entries should be changed
         * through those methods.
         */
        private LinkedList<K> l = new LinkedList();

        /**
         * Read-only view over the live key list, so callers see later additions but cannot reorder
         * it.
         */
        public List<K> getList()
        {
            return Collections.unmodifiableList(l);
        }
        
        @Override
        public void clear()
        {
            super.clear();
            l.clear();
        }
        
        /**
         * A key is appended only when it is new. Re-putting an existing key, as getStructure does
         * for columns 30 to 32, replaces the value but keeps the key's original position.
         */
        @Override
        public V put(K key, V value)
        {
            if (!containsKey(key)) l.add(key);
            return super.put(key, value);
        }
        
        /**
         * Routes every entry through put so each new key also reaches the order list. Keys come in
         * the order of t's entrySet.
         */
        @Override
        public void putAll(Map<? extends K,? extends  V> t) 
        {
            for (Map.Entry<? extends K,? extends V> me : t.entrySet())
                put(me.getKey(),me.getValue());
        }
        
        /**
         * Because key is typed Object, the list call removes the key by equality, not by index,
         * even for Integer keys. When the key is absent, neither the list nor the map is touched
         * and null is returned.
         */
        @Override
        public V remove(Object key)
        {
            if (containsKey(key))
            {
                l.remove(key);
                return super.remove(key);
            }
            return null;
        }
    }

    /**
     * Builds the column map from column number to an expression. A column is either a constant, a
     * placeholder string or a functor tree. Placeholders are resolved later by compute, and
     * sdaData arguments name the shot type, shot placeholder, case, set index, device and element.
     * Keys are inserted in ascending order, so the recorded insertion order matches the numeric
     * order.
     */
    @Override
    public SortedMap<Integer, Comparable> getStructure()
    {
        // LinkedTreeMap, rather than a plain TreeMap, so that reorganize_columns and sync can
        // later read the order in which the columns were defined.
        SortedMap<Integer, Comparable> al = new LinkedTreeMap();
        // Column 0 is the bare placeholder. compute substitutes the store number here, so each
        // result row begins with its store.
        al.put(zero, "_shot_");
        al.put(new Integer(1), SDAFUtils.shotStartTime("MM/dd/yyyy HH:mm:ss", "_shot_"));
        // Case start times come from the same store placeholder. Each one is formatted with the
        // same pattern as column 1, so all time columns share a single text form.
        al.put(new Integer(2), FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", SDAFUtils.caseStartTime("_shot_", "Inject Protons")));
        al.put(new Integer(3), FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", SDAFUtils.caseStartTime("_shot_", "Inject Pbars")));
        al.put(new Integer(4), FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", SDAFUtils.caseStartTime("_shot_", "HEP")));
        al.put(new Integer(5), FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", SDAFUtils.shotFinishTime("_shot_")));
        // Column 6 is a selector. The four abort-case comparisons are multiplied together, and the
        // abort branch is chosen only when that product equals one. Otherwise the plain HEP case
        // duration, formatted in hours with two decimals, is used. debug wraps sub-expressions
        // with a label and does not change the values.
        al.put(new Integer(6), FUtils.selector(FUtils.eq(one, debug("col 7, sub 1 ",
                // abort condition
                FUtils.mult(new Object[]
                        {
                            // abort case flag
                            FUtils.eq(new Double(15), SDAFUtils.sdaData("ColliderShot", "_shot_",
                            SDAFUtils.sdaCase("ColliderShot", "Abort"),
                            lastSet,
                            "V:CLDRST", // closeaux status
                            zero)),
                            // other abort flags
                            FUtils.eq(zero, SDAFUtils.sdaData("ColliderShot", "_shot_",
                            SDAFUtils.sdaCase("ColliderShot", "Abort"),
                            lastSet,
                            "T:XXX4E", // p.xxx4
                            zero)),
                            FUtils.eq(zero, SDAFUtils.sdaData("ColliderShot", "_shot_",
                            SDAFUtils.sdaCase("ColliderShot", "Abort"),
                            lastSet,
                            "T:XXX5E", // p.xxx5
                            zero)),
                            FUtils.eq(one, SDAFUtils.sdaData("ColliderShot", "_shot_",
                            SDAFUtils.sdaCase("ColliderShot", "Abort"),
                            lastSet,
                            "T:XXXCE",
                            zero))
                        }))),
                // is it an early abort or was it dumped?
                // if early abort - case from start of pausehep to start of RH
                // if dumped - length of hep case
                firstGood(FUtils.formatTimeAsDoubleH("#####.00", FUtils.timeDiff(debug("case start P.HEP ", SDAFUtils.caseStartTime("_shot_", "Pause HEP")),
                debug("case start RH ", SDAFUtils.caseStartTime("_shot_", "Remove Halo")))),
                FUtils.formatTimeAsDoubleH("#####.00", FUtils.timeDiff(debug("case finish HEP ", SDAFUtils.caseFinishTime("_shot_", "HEP")),
                debug("case start  HEP ", SDAFUtils.caseStartTime("_shot_", "HEP"))))),
                // not an abort
                FUtils.formatTimeAsDoubleH("#####.00", FUtils.timeDiff(debug("case finish HEP ", SDAFUtils.caseFinishTime("_shot_", "HEP")),
                debug("case start HEP ", SDAFUtils.caseStartTime("_shot_", "HEP"))))
                ));
        // Column 7 comes from the inherited storeFinishState with the store placeholder.
        al.put(new Integer(7), storeFinishState("_shot_"));
        // Column 8 passes firstGoodStr three value and comment pairs in the order abort case
        // start, Pause HEP case start and HEP duration, each with its comment string.
        al.put(new Integer(8), firstGoodStr(
                // abort time
                debug("abort case time ", FUtils.formatTimeAsDoubleH("#####.00",
                SDAFUtils.caseStartTime("_shot_", "Abort"))),
                // comment
                "no comment yet",
                // pause hep time
                debug("pause hep case time ", FUtils.formatTimeAsDoubleH("#####.00",
                SDAFUtils.caseStartTime("_shot_", "Pause HEP"))),
                // comment
                "no comment yet",
                // hep time
                FUtils.formatTimeAsDoubleH("#####.00",
                FUtils.timeDiff(SDAFUtils.caseFinishTime("_shot_", "HEP"),
                SDAFUtils.caseStartTime("_shot_", "HEP"))),
                // comment
                "need rebuild"));
        // Classifies the store from two bunch counts. The first branch needs both counts positive.
        // For example, nrecBunches 3 and naccBunches 0 give a product of 0, so the test falls to
        // the second branch and yields "Rec. only". Two zero counts give "Unknown ?".
        al.put(new Integer(9),
                FUtils.selector(FUtils.lt(zero, FUtils.mult(nrecBunches(), naccBunches())),
                "Mixed",
                FUtils.selector(FUtils.lt(zero, nrecBunches()),
                "Rec. only",
                FUtils.selector(FUtils.lt(zero, naccBunches()),
                "Acc. only",
                "Unknown ?")))
                );
        // Columns 10 to 12 read the last set of the HEP case, while column 13 reads the first set
        // (one). These columns and everything after them are wrapped by nan2zero at the end of
        // this method.
        al.put(new Integer(10), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                lastSet,
                "C:IB0LUM",
                zero));
        al.put(new Integer(11), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                lastSet,
                "C:ID0LUM",
                zero));
        al.put(new Integer(12), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                lastSet,
                "C:IAVLUM",
                zero));
        al.put(new Integer(13), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "C:B0ILUM",
                zero));
        // Unlike column 13, this call has no trailing element argument, so sdaData receives five
        // arguments for C:D0FZTL.
        al.put(new Integer(14), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "C:D0FZTL"));
        // Averages the first-set values of the two luminosity devices from columns 13 and 14,
        // using the same argument forms.
        al.put(new Integer(15), FUtils.average(
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:B0ILUM", zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:D0FZTL")
                ));
        // Columns 16 and 17 sum the results of the named TeVLuminosityComparison methods for the
        // store, which is passed as a String through "_shotString_".
        al.put(new Integer(16), storePhysicsSum("TeVLuminosityComparison", new Comparable[]
                {
                    "_shotString_"
                }, "computeLumCDF"));
        al.put(new Integer(17), storePhysicsSum("TeVLuminosityComparison", new Comparable[]
                {
                    "_shotString_"
                }, "computeLumD0"));
        // Takes the sum over all HEP sets (minusOne) minus half the first and last values, then
        // scales it by 0.6. For example, set values 2, 4 and 6 give 12 - 0.5*(2+6) = 8, and 0.6*8
        // = 4.8. staticRecomputeIntegrals later accumulates this column into the running total in
        // column 20.
        al.put(new Integer(18),
                FUtils.mult(0.6,
                FUtils.sub(FUtils.sumIgnoreErrors(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne, "C:B0ILUM", zero)),
                FUtils.mult(0.5,
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:B0ILUM", zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), lastSet, "C:B0ILUM", zero)))))
                )
                ;
        // Same form as column 18, but for C:D0FZTL. staticRecomputeIntegrals accumulates it into
        // column 21.
        al.put(new Integer(19),
                FUtils.mult(0.6,
                FUtils.sub(FUtils.sumIgnoreErrors(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne, "C:D0FZTL", zero)),
                FUtils.mult(0.5,
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:D0FZTL", zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), lastSet, "C:D0FZTL", zero)))))
                )
                ;
        // Columns 20 to 22 get only a placeholder string here. staticRecomputeIntegrals deletes
        // and rewrites them with running totals, so their real values never come from this
        // structure.
        al.put(new Integer(20), "NaN");
        al.put(new Integer(21), "NaN");
        al.put(new Integer(22), "NaN");
        // The fit window starts 5 minutes into HEP and ends at the earlier of the HEP finish and
        // HEP start plus 2h5m. For example, a 1-hour HEP gives a window from 0:05 to 1:00, and a
        // 10-hour HEP gives 0:05 to 2:05. Columns 23 and 24 differ only in the data source
        // character, 'C' or 'Z'.
        al.put(new Integer(23),
                tempVariable("Col023",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    TRUE, //fit exp fit flag
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h5m")), //finish time
                    TRUE, //long integrator window flag
                    new Character('C'), //where to get data
                    minusOne //flag
                },
                "getLambda")));
        al.put(new Integer(24),
                tempVariable("Col024",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    TRUE, //fit exp fit flag
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h5m")), //finish time
                    TRUE, //long integrator window flag
                    new Character('Z'), //where to get data
                    minusOne //flag
                },
                "getLambda")));
        // Half the sum of two values is the mean of columns 23 and 24. It reuses the temp names
        // Col023 and Col024 with the expressions written out again. The second copy writes its end
        // as start plus "2h" plus "5m", which is the same instant as the 2h5m used elsewhere.
        al.put(new Integer(25),
                FUtils.mult(0.5,
                FUtils.add(tempVariable("Col023",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    TRUE, //fit exp fit flag
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h5m")), //finish time
                    TRUE, //long integrator window flag
                    new Character('C'), //where to get data
                    minusOne //flag
                },
                "getLambda")),
                tempVariable("Col024",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    TRUE, //fit exp fit flag
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"), "2h"),
                    "5m")), //finish time
                    TRUE, //long integrator window flag
                    new Character('Z'), //where to get data
                    minusOne //flag
                },
                "getLambda"))))
                )
                ;

        // Columns 26 and 27 take single getLastCDFLum and getLastD0Lum call results. Columns 28
        // and 29 sum the ...Last methods, in the same way as columns 16 and 17.
        al.put(new Integer(26), storePhysicsCall("TeVLuminosityComparison", new Comparable[]
                {
                    "_shotString_"
                }, "getLastCDFLum"));
        al.put(new Integer(27), storePhysicsCall("TeVLuminosityComparison", new Comparable[]
                {
                    "_shotString_"
                }, "getLastD0Lum"));
        al.put(new Integer(28), storePhysicsSum("TeVLuminosityComparison", new Comparable[]
                {
                    "_shotString_"
                }, "computeLumCDFLast"));
        al.put(new Integer(29), storePhysicsSum("TeVLuminosityComparison", new Comparable[]
                {
                    "_shotString_"
                }, "computeLumD0Last"));
        // Columns 30 to 32 first read R:BEAME4 from the recycler shot, found through "_rec_shot_".
        // These definitions are kept as the early-store branch by the selectors further down.
        al.put(new Integer(30),
                first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "R:BEAME4", //initial energy
                zero)));
        // The relative drop is (first - last)/first. For example, a first value of 100 and a last
        // value of 90 give 0.1. The last value reads element one, while the first reads element
        // zero through first().
        al.put(new Integer(31),
                FUtils.div(FUtils.sub(
                first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "R:BEAME4", //initial energy
                zero)),
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                lastSet,
                "R:BEAME4", //initial energy
                one)),
                first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "R:BEAME4", //initial energy
                zero))));
        al.put(new Integer(32),
                FUtils.sub(
                first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "R:BEAME4", //initial energy
                zero)),
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                lastSet,
                "R:BEAME4", //initial energy
                one))
                );
        // Each original expression for columns 30 to 32 is kept as the branch for stores below
        // 5201. Later stores use R:BEAMS and R:BEAM instead. Because put keeps an existing key's
        // position, the column order is unchanged. For example, store 5200 evaluates the R:BEAME4
        // form, and store 5201 evaluates the R:BEAMS form.
        Comparable old = al.get(new Integer(30));
        al.put(new Integer(30), FUtils.selector(FUtils.lt("_shot_", new Integer(5201)),
                old,
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                one,
                "R:BEAMS", //initial intensity
                zero)));
        old = al.get(new Integer(31));
        al.put(new Integer(31),
                FUtils.selector(FUtils.lt("_shot_", new Integer(5201)),
                old,
                FUtils.div(FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                one,
                "R:BEAMS", //initial intensity
                zero),
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                lastSet,
                "R:BEAM", //final intensity
                zero)),
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                one,
                "R:BEAMS", //initial intensity
                zero)))
                );
        old = al.get(new Integer(32));
        al.put(new Integer(32),
                FUtils.selector(FUtils.lt("_shot_", new Integer(5201)),
                old,
                FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                one,
                "R:BEAMS", //initial intensity
                zero),
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                lastSet,
                "R:BEAM", //final intensity
                zero)))
                );
        // Column 33 adds the I:BEAMS values over every set of the transfer case. Column 34 does
        // the same for I:AWGSUM in the acceleration case.
        al.put(new Integer(33),
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "I:BEAMS")));
        al.put(new Integer(34),
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"), //accelerate pbars in the RR
                minusOne,
                "I:AWGSUM")));
        // From store 3954 on, this sums T:SBDAIS minus T:SBASUM over transfers 1 to 9, with the
        // loop variable naming both the set and the element. Earlier stores take T:SBDAIS from the
        // last set. The comparison uses a Double threshold against the substituted Integer store.
        al.put(new Integer(35),
                FUtils.selector(FUtils.ge("_shot_", new Double(3954)),
                FUtils.add(FUtils.forLoop("transfer", 1, 9,
                FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                "transfer", "T:SBDAIS", zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                "transfer", "T:SBASUM", zero)
                ))),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                lastSet, "T:SBDAIS", zero)));
        // Columns 36 to 40 each read the last set of one case: the injection angle sum and then
        // the SBD intensity at Flattop, Initiate Collisions and Remove Halo.
        al.put(new Integer(36), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), //inject pbars
                lastSet,
                "C:FBIANG", //current angle
                zero));
        al.put(new Integer(37), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Flattop"),
                lastSet,
                "T:SBDAIS", //SBD intensity
                zero));
        al.put(new Integer(38), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Initiate Collisions"),
                lastSet,
                "T:SBDAIS", //SBD intensity
                zero));
        al.put(new Integer(39), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "T:SBDAIS", //SBD intensity
                zero));
        al.put(new Integer(40), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "C:FBIANG", //current angle
                zero));
        // Columns 41 and 42 divide the Remove Halo intensity and angle sum by the inherited
        // nBunches value, which gives per-bunch figures.
        al.put(new Integer(41),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "T:SBDAIS", //SBD intensity
                zero),
                nBunches
                )
                );

        al.put(new Integer(42),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "C:FBIANG", //current angle
                zero),
                nBunches
                )
                );
        al.put(new Integer(43), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Pause HEP"),
                lastSet,
                "T:SBDAIS", //SBD intensity
                zero));
        // averageWONaN averages G:TURN15 over every Booster-to-MI set. Column 45 does the same for
        // G:BNCH15.
        al.put(new Integer(44), FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                // booster to MI
                minusOne,
                "G:TURN15" // number of turns
                )));
        al.put(new Integer(45), FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                // booster to MI
                minusOne,
                "G:BNCH15" //number of bunches       
                )));
        // Column 46 sums the element-by-element product of B:CHGB15 and G:BNCH15 over all sets and
        // scales the result by the given factor. The result is also named booster_proton_inten for
        // reuse.
        al.put(new Integer(46),
                tempVariable("booster_proton_inten", FUtils.mult(12.345679012345679,
                FUtils.add(FUtils.vectorMult(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                minusOne,
                "B:CHGB15"), // 12/14(84) bit charges per bucket                
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                minusOne,
                "G:BNCH15")
                )
                )
                )));
        // Sums I:BEAM over all Booster-to-MI sets and multiplies by 1000.0.
        al.put(new Integer(47),
                FUtils.mult(1000.0, FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                minusOne,
                "I:BEAM"))
                )
                );
        al.put(new Integer(48),
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                minusOne,
                "T:PQNPI1"))
                );
        // Loops transfer from 1 to 36 and passes the loop variable as the set and in both trailing
        // positions, so transfer n reads set n of T:SBDPIS at element n. The 36 values are then
        // added.
        al.put(new Integer(49),
                FUtils.add(
                FUtils.forLoop("transfer", 1, 36,
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                "transfer", "T:SBDPIS", "transfer", "transfer"
                ))));
        // Set index nBunches, not lastSet, selects which injection set's C:FBIPNG value is
        // reported.
        al.put(new Integer(50), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                nBunches,
                "C:FBIPNG", //  angle
                zero));
        al.put(new Integer(51), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Flattop"),
                lastSet,
                "T:SBDPIS", //SBD intensity
                zero));
        al.put(new Integer(52), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Initiate Collisions"),
                lastSet,
                "T:SBDPIS", //SBD intensity
                zero));
        al.put(new Integer(53), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "T:SBDPIS", //SBD intensity
                zero));
        al.put(new Integer(54), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "C:FBIPNG", //current angle
                zero));
        al.put(new Integer(55),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "T:SBDPIS", //SBD intensity
                zero),
                nBunches
                )
                );

        al.put(new Integer(56),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "C:FBIPNG", //current angle
                zero),
                nBunches
                )
                );
        al.put(new Integer(57), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Pause HEP"),
                lastSet,
                "T:SBDPIS", //SBD intensity
                zero));
        // Reads T:BEAM from the first HEP set. The sdaData call omits the element argument, and
        // the result is multiplied by 1.0.
        al.put(new Integer(58), FUtils.mult(1.0, SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "T:BEAM"))); //current in Tev

        // Window from HEP start to the earlier of HEP finish and start plus 2h, with data source
        // 'B'. This argument list has five entries and no leading fit flag, unlike columns 23 and
        // 24.
        al.put(new Integer(59),
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    SDAFUtils.caseStartTime("_shot_", "HEP"),
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h")),
                    TRUE, //integrator status
                    new Character('B'),
                    minusOne
                },
                "getLambda"));

        // Columns 60 and 67 read the last set of the recycler Set up case for the horizontal and
        // vertical devices, with no element argument.
        al.put(new Integer(60), SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Set up"),
                lastSet,
                "R:EMHANM"));
        // averageWONaN over all Inject Pbars sets of element 36 of R:FWHEMI. Column 68 repeats
        // this with R:FWVEMI.
        al.put(new Integer(61), FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), //inject pbars
                minusOne,
                "R:FWHEMI", // MI Horizontal emittance
                new Integer(36)
                )
                )
                );

        // Antiproton MI emittances (62, 63, 69, 70) use ignore2TransfersBunchDataAverage, while
        // the proton ones (75, 76, 80, 81) use plain bunchDataAverage. The boolean argument is
        // TRUE in the group next to the horizontal device and FALSE in the group next to the
        // vertical one.
        al.put(new Integer(62),
                ignore2TransfersBunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    TRUE,
                    AntiProton
                },
                "getItAt8GeV")
                )
                );
        al.put(new Integer(63),
                ignore2TransfersBunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    TRUE,
                    AntiProton
                },
                "getIt150AfterCoalesced")
                )
                );
        // Every TeVSupertable emittance column passes the same 0.0 and 75.0 bounds to
        // bunchDataAverage. Only the particle, the orientation and the method name change.
        al.put(new Integer(64),
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    HOR // orientation
                },
                "getItBeforeRamp"),
                0.0, 75.0)
                );
        al.put(new Integer(65), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    HOR // orientation
                },
                "getItFlatTop"),
                0.0, 75.0)
                );        
        
        // Names the Remove Halo average PbarHEmittRH. Columns 74 and 108 use the same name with
        // the identical expression written out again.
        al.put(new Integer(66),
                // temp variable1..and used later
                tempVariable("PbarHEmittRH", 
                bunchDataAverage(storePhysicsCall("TeVSupertable", 
                new Comparable[]
                {
                    "_shotString_", 
                    AntiProton, //type
                    HOR // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)
                ));        
        al.put(new Integer(67), SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Set up"),
                lastSet,
                "R:EMVANM"));
        al.put(new Integer(68), FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), //inject pbars
                minusOne,
                "R:FWVEMI", // MI Vertical emittance
                new Integer(36)
                )
                )
                );
        al.put(new Integer(69),
                ignore2TransfersBunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    FALSE,
                    AntiProton
                },
                "getItAt8GeV")
                )
                );
        al.put(new Integer(70),
                ignore2TransfersBunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    FALSE,
                    AntiProton
                },
                "getIt150AfterCoalesced")
                )
                );
        al.put(new Integer(71),
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    VERT // orientation
                },
                "getItBeforeRamp"),
                0.0, 75.0)
                );
        al.put(new Integer(72), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    VERT // orientation
                },
                "getItFlatTop"),
                0.0, 75.0)
                );        
        
        al.put(new Integer(73),
                // temp variable1..and used later
                tempVariable("PbarVEmittRH", 
                bunchDataAverage(storePhysicsCall("TeVSupertable", 
                new Comparable[]
                {
                    "_shotString_", 
                    AntiProton, //type
                    VERT // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)
                ));
 
        // Averages the horizontal and vertical antiproton Remove Halo emittances through the same
        // temp names as columns 66 and 73.
        al.put(new Integer(74),
                FUtils.average(
                // temp variable1
                tempVariable("PbarHEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    HOR // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)),
                // temp variable2
                tempVariable("PbarVEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    VERT // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0))
                )                
                )
                ;          
        // Proton MI emittances use the same MIEmittVarious methods as the antiproton ones, but
        // with plain bunchDataAverage.
        al.put(new Integer(75),
                bunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    TRUE,
                    Proton
                },
                "getItAt8GeV")
                )
                );
        al.put(new Integer(76),
                bunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    TRUE,
                    Proton
                },
                "getIt150AfterCoalesced")
                )
                );  
        
        al.put(new Integer(77),
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    HOR // orientation
                },
                "getItBeforeRamp"),
                0.0, 75.0)
                );
        al.put(new Integer(78), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    HOR // orientation
                },
                "getItFlatTop"),
                0.0, 75.0)
                );

        // Names the proton horizontal Remove Halo average PHEmittRH. Column 84 names the vertical
        // one PVEmittRH, and columns 85 and 108 use both names.
        al.put(new Integer(79),
                // temp variable1..and used later
                tempVariable("PHEmittRH", 
                bunchDataAverage(storePhysicsCall("TeVSupertable", 
                new Comparable[]
                {
                    "_shotString_", 
                    Proton, //type
                    HOR // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)
                )
                ); 
        
        al.put(new Integer(80),
                bunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    FALSE,
                    Proton
                },
                "getItAt8GeV")
                )
                );
        al.put(new Integer(81),
                bunchDataAverage(storePhysicsCall("MIEmittVarious",
                new Comparable[]
                {
                    "_shotString_",
                    FALSE,
                    Proton
                },
                "getIt150AfterCoalesced")
                )
                );          

        al.put(new Integer(82),
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    VERT // orientation
                },
                "getItBeforeRamp"),
                0.0, 75.0)
                );
        al.put(new Integer(83), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    VERT // orientation
                },
                "getItFlatTop"),
                0.0, 75.0)
                );       
        
        al.put(new Integer(84),
                // temp variable1..and used later
                tempVariable("PVEmittRH", 
                bunchDataAverage(storePhysicsCall("TeVSupertable", 
                new Comparable[]
                {
                    "_shotString_", 
                    Proton, //type
                    VERT // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)
                ));
        
        // Column 85 is the proton counterpart of column 74 and averages PHEmittRH and PVEmittRH.
        al.put(new Integer(85),
                FUtils.average(
                // temp variable1
                tempVariable("PHEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    HOR // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)),
                // temp variable2
                tempVariable("PVEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    VERT // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0))
                )                
                );          
        // Sync light emittances (86-97)
        al.put(new Integer(86), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", AntiProton, HOR
                },
                "getItFromSyncLiteRemoveHalo"),
                0.0, 75.0)
                );
        // The sync-light block runs in groups of three methods (RemoveHalo, AtHEP, EndHEP),
        // ordered antiproton H, antiproton V, proton H, proton V. main computes exactly this
        // range, columns 86 to 97.
        al.put(new Integer(87), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", AntiProton, HOR
                },
                "getItFromSyncLiteAtHEP"),
                0.0, 75.0)
                );
        al.put(new Integer(88), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", AntiProton, HOR
                },
                "getItFromSyncLiteEndHEP"),
                0.0, 75.0)
                );

        al.put(new Integer(89), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", AntiProton, VERT
                },
                "getItFromSyncLiteRemoveHalo"),
                0.0, 75.0)
                );
        al.put(new Integer(90), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", AntiProton, VERT
                },
                "getItFromSyncLiteAtHEP"),
                0.0, 75.0)
                );
        al.put(new Integer(91), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", AntiProton, VERT
                },
                "getItFromSyncLiteEndHEP"),
                0.0, 75.0)
                );
        al.put(new Integer(92), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", Proton, HOR
                },
                "getItFromSyncLiteRemoveHalo"),
                0.0, 75.0)
                );
        al.put(new Integer(93), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", Proton, HOR
                },
                "getItFromSyncLiteAtHEP"),
                0.0, 75.0)
                );
        al.put(new Integer(94), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", Proton, HOR
                },
                "getItFromSyncLiteEndHEP"),
                0.0, 75.0)
                );
        al.put(new Integer(95), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", Proton, VERT
                },
                "getItFromSyncLiteRemoveHalo"),
                0.0, 75.0)
                );
        al.put(new Integer(96), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", Proton, VERT
                },
                "getItFromSyncLiteAtHEP"),
                0.0, 75.0)
                );
        al.put(new Integer(97), bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_", Proton, VERT
                },
                "getItFromSyncLiteEndHEP"),
                0.0, 75.0)
                );

        //Bunch Data, Lifetime Weighted Averages
        al.put(new Integer(98), osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44",
                new Comparable[]
                {
                    "_shotString_"
                },
                "getPbarHorLife", "getPbarHorLifeError"
                )
                );
        // Each column from 98 to 101 gives the physics class a value method and an error method by
        // name, so each lifetime is averaged with weights taken from its error.
        al.put(new Integer(99), osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44",
                new Comparable[]
                {
                    "_shotString_"
                },
                "getPbarVertLife", "getPbarVertLifeError"
                )
                );
        al.put(new Integer(100), osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44",
                new Comparable[]
                {
                    "_shotString_"
                },
                "getProtonHorLife", "getProtonHorLifeError"
                )
                );
        al.put(new Integer(101), osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44",
                new Comparable[]
                {
                    "_shotString_"
                },
                "getProtonVertLife", "getProtonVertLifeError"
                )
                );

        // Columns 102 to 105 store the four hourglass factors under temp names. Columns 106 and
        // 107 use HourGlassFact and HourGlassFactD0 again.
        al.put(new Integer(102),
                // temp variable2
                tempVariable("HourGlassFact",
                storePhysicsAverage("TeVLuminosityComparison",
                new Comparable[]
                {
                    "_shotString_"
                }, "hourGlassFact")));

        al.put(new Integer(103),
                // temp variable3
                tempVariable("HourGlassFactLast",
                storePhysicsAverage("TeVLuminosityComparison",
                new Comparable[]
                {
                    "_shotString_"
                }, "hourGlassFactLast")));

        al.put(new Integer(104),
                // temp variable4
                tempVariable("HourGlassFactD0",
                storePhysicsAverage("TeVLuminosityComparison",
                new Comparable[]
                {
                    "_shotString_"
                }, "hourGlassFactD0")));

        al.put(new Integer(105),
                // temp variable5
                tempVariable("HourGlassFactLastD0",
                storePhysicsAverage("TeVLuminosityComparison",
                new Comparable[]
                {
                    "_shotString_"
                }, "hourGlassFactLastD0")));

        // Multiplies the constants, the f0 and beta*gamma placeholders, the hourglass factor and
        // the last-set Remove Halo proton and antiproton intensities, then divides by pi times the
        // bunch-count and beta-star placeholders times the first HEP luminosity. The case is given
        // here as a plain string instead of through sdaCase. Both compute methods substitute all
        // four Tevatron placeholders.
        al.put(new Integer(106),
                FUtils.div(FUtils.mult(
                new Object[]
                {
                    new Double(0.25),
                    new Double(6),
                    new Double(1e-08), //Capital sigma,
                    "TevatronF0", // f0
                    "TevatronBetaGamma", // beta*gamma                    
                    tempVariable("HourGlassFact",
                    storePhysicsAverage("TeVLuminosityComparison",
                    new Comparable[]
                    {
                        "_shotString_"
                    }, "hourGlassFact")),
                    SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDPIS", zero), // Nproton
                    SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDAIS", zero) // Npbar
                }),
                FUtils.mult(new Object[]
                {
                    FUtils.PI(), // pi 
                    "TevatronNumBunches", //kb
                    "TevatronBetaStarCDF", // beta star
                    SDAFUtils.sdaData("ColliderShot", "_shot_", "HEP", one, "C:B0ILUM", zero) // Luminosity
                })
                )
                );

        // Same formula as column 106, but with the D0 hourglass factor, TevatronBetaStarD0 and
        // C:D0FZTL, where the sdaData call has no element argument.
        al.put(new Integer(107),
                FUtils.div(FUtils.mult(
                new Object[]
                {
                    new Double(0.25),
                    new Double(6),
                    new Double(1e-08), //Capital sigma,
                    "TevatronF0", // f0
                    "TevatronBetaGamma", // beta*gamma                    
                    tempVariable("HourGlassFactD0",
                    storePhysicsAverage("TeVLuminosityComparison",
                    new Comparable[]
                    {
                        "_shotString_"
                    }, "hourGlassFactD0")),
                    SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDPIS", zero), // Nproton
                    SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDAIS", zero) // Npbar    
                }),
                FUtils.mult(new Object[]
                {
                    FUtils.PI(), // pi 
                    "TevatronNumBunches", // kb 
                    "TevatronBetaStarD0", // beta star
                    SDAFUtils.sdaData("ColliderShot", "_shot_", "HEP", one, "C:D0FZTL") // Luminosity
                })
                )
                );

        // Half the square root of (PV + PbarV) × (PH + PbarH). For example, 20 + 10 = 30 and 15 +
        // 15 = 30, so sqrt(900) = 30 and the result is 15. It reuses the four Remove Halo temp
        // names from columns 66, 73, 79 and 84.
        al.put(new Integer(108), FUtils.mult(0.5,
                FUtils.sqrt(FUtils.mult(
                FUtils.add(
                tempVariable("PVEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    VERT // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)),
                tempVariable("PbarVEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    VERT // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0))
                ),
                FUtils.add(
                tempVariable("PHEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    Proton, //type
                    HOR // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0)),
                tempVariable("PbarHEmittRH",
                bunchDataAverage(storePhysicsCall("TeVSupertable",
                new Comparable[]
                {
                    "_shotString_",
                    AntiProton, //type
                    HOR // orientation
                },
                "getItRemoveHalo"),
                0.0, 75.0))
                )
                ))
                )
                );

        // Last set of the recycler transfer case for R:ELONGE, with no element argument.
        al.put(new Integer(109), SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                lastSet,
                "R:ELONGE"));

        // The MISBDdata columns pass "_shot_", which is substituted as an Integer, while most
        // physics calls pass "_shotString_", a String. Any new column must use the form its
        // physics class expects.
        al.put(new Integer(110), bunchDataAverage(storePhysicsCall("MISBDdata",
                new Comparable[]
                {
                    "_shot_",
                    "Inject Pbars", //case - inject pbars
                    "ColliderShot", //sdaShot
                    SBD_01,
                    AntiProton //part
                },
                "getSig")
                )
                );
        al.put(new Integer(111), bunchDataAverage(storePhysicsCall("MISBDdata",
                new Comparable[]
                {
                    "_shot_",
                    "Inject Pbars", //case - inject pbars
                    "ColliderShot", //sdaShot
                    SBD_01,
                    AntiProton //part
                },
                "getEmit")
                )
                );
        al.put(new Integer(112), bunchDataAverage(storePhysicsCall("MISBDdata",
                new Comparable[]
                {
                    "_shot_",
                    "Inject Pbars", //case - inject pbars
                    "ColliderShot", //sdaShot
                    SBD_04,
                    AntiProton //part
                },
                "getEmit")
                )
                );
        al.put(new Integer(113), bunchDataAverage(storePhysicsCall("MISBDdata",
                new Comparable[]
                {
                    "_shot_",
                    "Inject Pbars", //case - inject pbars
                    "ColliderShot", //sdaShot
                    SBD_04,
                    AntiProton //part
                },
                "getSig")
                )
                );
        // Columns 114, 115, 118, 119, 197 and 198 read the last-set SBD width devices at Before
        // Ramp, Remove Halo and Flattop.
        al.put(new Integer(114), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Before Ramp"), lastSet, "T:SBDAWS", zero));
        al.put(new Integer(115), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet, "T:SBDAWS", zero));
        al.put(new Integer(116), bunchDataAverage(storePhysicsCall("MISBDdata",
                new Comparable[]
                {
                    "_shot_",
                    "Inject Protons", //case - inject protons
                    "ColliderShot", //sdaShot
                    SBD_04,
                    Proton // part                                                 
                },
                "getSig")
                )
                );
        // averageDiagonal reduces the getWidth result of SimplifiedTeVSBDdata at proton injection.
        al.put(new Integer(117), averageDiagonal(osdaPhysicsCall("SimplifiedTeVSBDdata",
                new Comparable[]
                {
                    "_shot_",
                    "Inject Protons", //case - inject protons
                    "ColliderShot", //sdaShot
                    TRUE
                },
                "getWidth")
                )
                );

        al.put(new Integer(118), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Before Ramp"), lastSet, "T:SBDPWS", zero));
        al.put(new Integer(119), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet, "T:SBDPWS", zero));

        // Columns 120 and 121 differ only in the long-integrator flag. Both fit from HEP start to
        // the earlier of HEP finish and start plus 2h, with data source 'L'.
        al.put(new Integer(120), osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    TRUE, //fit exp fit flag
                    SDAFUtils.caseStartTime("_shot_", "HEP"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h")), //finish time
                    TRUE, //long integrator window flag
                    new Character('L'), //where to get data
                    minusOne //flag
                },
                "getLambda"));
        al.put(new Integer(121), osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    TRUE, //fit exp fit flag
                    SDAFUtils.caseStartTime("_shot_", "HEP"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h")), //finish time
                    FALSE, //long integrator window flag
                    new Character('L'), //where to get data
                    minusOne //flag
                },
                "getLambda"));
        // Minutes from the Pbar Injection porch start to the Before Ramp start, in the same
        // two-decimal format that other columns use for hours.
        al.put(new Integer(122),
                FUtils.formatTimeAsDoubleM("#####.00",
                FUtils.timeDiff(SDAFUtils.caseStartTime("_shot_", "Before Ramp"),
                SDAFUtils.caseStartTime("_shot_", "Pbar Injection porch"))));
        // Columns 123 and 124 give weighted averages over bunch ranges. The proton call passes 0
        // and 35 and an extra TRUE argument, while the antiproton call passes 0 and 31.
        al.put(new Integer(123), osdaPhysicsWeightedAverageLC("ProtonLifeTimeAt150",
                new Comparable[]
                {
                    "_shotString_", "bunch", TRUE
                },
                "getLinearLifetime",
                "getErrorLinearLifetime",
                0, 35)
                );
        al.put(new Integer(124), osdaPhysicsWeightedAverageLC("PbarLifeTimeAt150",
                new Comparable[]
                {
                    "_shotString_", "bunch"
                },
                "getLinearLifetime",
                "getErrorLinearLifetime",
                0, 31)
                );
        //Proton Lifetime
        al.put(new Integer(125),
                tempVariable("PLifetime",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h5m")), //finish time
                    TRUE, //long integrator window flag
                    new Character('D'), //where to get data
                    minusOne //flag
                },
                "getLambda")));
        //Pbar Lifetime            
        al.put(new Integer(126),
                tempVariable("PbarLifetime",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h5m")), //finish time
                    FALSE, //long integrator window flag
                    new Character('D'), //where to get data
                    minusOne //flag
                },
                "getLambda")));
        // Averages the two lifetimes that columns 125 and 126 store as PLifetime and PbarLifetime,
        // which differ only in the long-integrator flag.
        al.put(new Integer(127),
                FUtils.average(
                //number1
                tempVariable("PLifetime",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h5m")), //finish time
                    TRUE, //long integrator window flag
                    new Character('D'), //where to get data
                    minusOne //flag
                },
                "getLambda")),
                //number2
                tempVariable("PbarLifetime",
                osdaPhysicsCall("LifeTimeFromD44",
                new Comparable[]
                {
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"), //start time
                    FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_",
                    "HEP"),
                    FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_",
                    "HEP"),
                    "2h5m")), //finish time
                    FALSE, //long integrator window flag
                    new Character('D'), //where to get data
                    minusOne //flag
                },
                "getLambda"))
                )
                );
        // Columns 128 and 129 pass a trailing zero to osdaPhysicsCall after the method name.
        al.put(new Integer(128),
                osdaPhysicsCall("TeVLumLifesFromD44",
                new Comparable[]
                {
                    "_shotString_",
                    FALSE
                },
                "getProtonNLLife",
                zero
                )
                );
        al.put(new Integer(129),
                osdaPhysicsCall("TeVLumLifesFromD44",
                new Comparable[]
                {
                    "_shotString_",
                    FALSE
                },
                "getPbarNLLife",
                zero
                )
                );
        // Ten times the I:BEAMS sum over all transfer sets, divided by the first stage of the
        // FBIIntensitiesTableBuilder antiproton intensities.
        al.put(new Integer(130),
                FUtils.mult(10d,
                FUtils.div(FUtils.add(
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "I:BEAMS")),
                FBIIntensitiesTableBuilder.pbarInt(0))
                )
                );
        // Columns 131, 133 and 135 are stage ratios pbarInt(1)/pbarInt(0), 2/1 and 3/2. For
        // example, 95 over 100 gives 0.95.
        al.put(new Integer(131), FUtils.div(FBIIntensitiesTableBuilder.pbarInt(1),
                FBIIntensitiesTableBuilder.pbarInt(0)));
        // Average I:AWGSUM in the acceleration case divided by ten times average I:BEAMS in the
        // transfer case. Both averages skip NaN values.
        al.put(new Integer(132),
                FUtils.div(
                FUtils.averageWONaN(
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"),
                // RR Accelerate Pbars in the MI
                minusOne,
                "I:AWGSUM", zero)
                ),
                FUtils.mult(10.0,
                FUtils.averageWONaN(
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                // pbar Transfer Shot from RR to MI
                minusOne,
                "I:BEAMS")
                ))
                )
                );
        al.put(new Integer(133), FUtils.div(FBIIntensitiesTableBuilder.pbarInt(2),
                FBIIntensitiesTableBuilder.pbarInt(1)));
        // Weighted average of the common stage-3 antiproton intensity over the recycler transfers,
        // divided by average I:AWGSUM.
        al.put(new Integer(134),
                FUtils.div(
                weightedAverage(
                recTransfers(),
                FBIIntensitiesTableBuilder.commonPbarInt(3)
                ),
                FUtils.averageWONaN(
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"),
                // RR Accelerate Pbars in the MI                
                minusOne,
                "I:AWGSUM")
                )
                )
                );
        al.put(new Integer(135), FUtils.div(FBIIntensitiesTableBuilder.pbarInt(3),
                FBIIntensitiesTableBuilder.pbarInt(2)));
        // Adds C:FBIANG for bunches 1 to 36, each read at the set given by pbarBunch2Set for that
        // bunch and at the bunch's own element. This is divided by the I:ANGSUM sum over all
        // injection sets.
        al.put(new Integer(136),
                FUtils.div(FUtils.add(
                FUtils.forLoop("bunch", 1, 36,
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                SDAFUtils.pbarBunch2Set("bunch"),
                "C:FBIANG",
                "bunch")
                )),
                // is divided by Angle sum at injections                 
                FUtils.sumIgnoreErrors(
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                minusOne,
                "I:ANGSUM")
                ))
                );
        // Ratio of the first-set angle sums at Flattop and Before Ramp. Column 138 divides the
        // last Remove Halo value by the first Flattop value.
        al.put(new Integer(137),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Flattop"),
                zero,
                "C:FBIANG",
                zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Before Ramp"),
                zero,
                "C:FBIANG", //current angle
                zero)));
        al.put(new Integer(138),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "C:FBIANG", //current angle
                zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Flattop"),
                zero,
                "C:FBIANG",
                zero)));
        // The porch-time C:FBIANG divided by the same per-bunch injection sum as column 136,
        // wrapped in pass before adding.
        al.put(new Integer(139),
                FUtils.div(
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"),
                zero,
                "C:FBIANG",
                zero),
                FUtils.add(
                pass(
                FUtils.forLoop("bunch", 1, 36,
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                SDAFUtils.pbarBunch2Set("bunch"),
                "C:FBIANG",
                "bunch")
                ))))
                );
        // Columns 140 and 141 divide sums over all sets. Column 140 compares Flattop with the
        // porch, and column 141 compares the two Squeeze devices.
        al.put(new Integer(140),
                FUtils.div(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Flattop"),
                minusOne,
                "C:FBIANG",
                zero)),
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), minusOne, "C:FBIANG", zero))
                )
                );
        al.put(new Integer(141),
                FUtils.div(FUtils.add(
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIANG", zero)),
                FUtils.add(
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:ANGSUM", zero)
                )
                )
                );
        // One tenth of the weighted sum of HEP first-set C:FBIANG, elements one to nBunches,
        // divided by the R:BEAME4 first-minus-last drop also used in column 32.
        al.put(new Integer(142),
                FUtils.mult(0.1,
                FUtils.div(weightedSum(recBunches(),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "C:FBIANG",
                one,
                nBunches)),
                FUtils.sub(
                first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "R:BEAME4", //initial energy
                zero)),
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                lastSet,
                "R:BEAME4", //initial energy
                one)
                ))));
        // 81 times the I:P1IWG sum divided by 1000 times the charge-times-bunch sum built in the
        // same way as column 46.
        al.put(new Integer(143),
                FUtils.div(FUtils.mult(81d, FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "I:P1IWG"))),
                FUtils.mult(1000d, FUtils.add(FUtils.vectorMult(
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "B:CHGB15"), // 12/14(84) bit charges per bucket
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "G:BNCH15")))))
                );
        // Columns 144 to 147 are proton stage ratios built from sums or averages over all sets of
        // the named cases. Column 147 loops setn from 1 to 36 as both set and element.
        al.put(new Integer(144),
                FUtils.div(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Accelerate Protons in MI"),
                // Proton acceleration in MI
                minusOne,
                "I:P1IWG")),
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                minusOne,
                "I:P1IWG")))
                );
        al.put(new Integer(145),
                FUtils.div(FUtils.average(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne, "I:P1ING")),
                FUtils.average(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Accelerate Protons in MI"), minusOne, "I:P1IWG")))
                );
        al.put(new Integer(146),
                FUtils.div(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                // Proton injection
                minusOne,
                "I:P1ING")),
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Accelerate Protons in MI"),
                // Proton acceleration in MI
                minusOne,
                "I:P1IWG")))
                );
        al.put(new Integer(147),
                FUtils.div(
                FUtils.add(
                FUtils.forLoop("setn", 1, 36,
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), "setn", "C:FBIPNG", "setn"))),
                FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne, "I:P1ING"
                )))
                );
        // Columns 148 to 150 compare C:PNGSUM with C:FBIPNG at the first set of a case. Column 148
        // puts PNGSUM over FBIPNG, while columns 149 and 150 put FBIPNG over PNGSUM.
        al.put(new Integer(148),
                FUtils.div(
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero, "C:PNGSUM", zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"),
                zero,
                "C:FBIPNG",
                zero
                )));
        al.put(new Integer(149),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero, "C:FBIPNG", zero), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero, "C:PNGSUM", zero))
                );
        al.put(new Integer(150),
                FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Squeeze"),
                zero,
                "C:FBIPNG",
                zero),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Squeeze"),
                zero,
                "C:PNGSUM",
                zero))
                );
        // Column 151 has the same ratio form as column 143, but its numerator is the last Remove
        // Halo C:FBIPNG and it passes explicit zero elements.
        al.put(new Integer(151),
                FUtils.div(FUtils.mult(81d, SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Remove Halo"),
                lastSet,
                "C:FBIPNG",
                zero
                )),
                FUtils.mult(1000d,
                FUtils.add(FUtils.vectorMult(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "B:CHGB15", zero), // 12/14(84) bit charges per bucket
                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "G:BNCH15", zero)))))
                );
        // Columns 152 to 159 cover the four combinations of the two boolean arguments,
        // (FALSE,TRUE), (FALSE,FALSE), (TRUE,TRUE), (TRUE,FALSE), each giving a getTune column
        // followed by a getChrom column.
        al.put(new Integer(152),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    FALSE,
                    TRUE
                }, "getTune")
                );
        al.put(new Integer(153),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    FALSE,
                    TRUE
                }, "getChrom")
                );
        al.put(new Integer(154),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    FALSE,
                    FALSE
                }, "getTune")
                );
        al.put(new Integer(155),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    FALSE,
                    FALSE
                }, "getChrom")
                );
        al.put(new Integer(156),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    TRUE,
                    TRUE
                }, "getTune")
                );
        al.put(new Integer(157),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    TRUE,
                    TRUE
                }, "getChrom")
                );
        al.put(new Integer(158),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    TRUE,
                    FALSE
                }, "getTune")
                );
        al.put(new Integer(159),
                osdaPhysicsCall("TeV1p7GHZSchottkyAver1",
                new Comparable[]
                {
                    "_shot_",
                    TRUE,
                    FALSE
                }, "getChrom")
                );
        // Columns 160, 161, 164 and 165 take the maximum over every HEP set. Columns 162, 163, 166
        // and 167 average the same devices over sets 1 to 20 only.
        al.put(new Integer(160),
                FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne, "C:LOSTP"))
                );
        al.put(new Integer(161),
                FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne, "C:D0PHTL"))
                );
        al.put(new Integer(162),
                FUtils.average(
                FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                "setn",
                "C:LOSTP"))
                )
                );
        al.put(new Integer(163),
                FUtils.average(
                FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                "setn",
                "C:D0PHTL")))
                );
        al.put(new Integer(164),
                FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne, "C:LOSTPB"))
                );
        al.put(new Integer(165),
                FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne, "C:D0AHTL"))
                );
        al.put(new Integer(166),
                FUtils.average(
                FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                "setn",
                "C:LOSTPB")))
                );
        al.put(new Integer(167),
                FUtils.average(
                FUtils.forLoop("setn", 1, 20,
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                "setn",
                "C:D0AHTL")))
                );
        // Columns 168 to 171 read one device each from the first HEP set.
        al.put(new Integer(168),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "D:OUTTMP",
                zero)
                );
        al.put(new Integer(169),
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "L:CBAR",
                zero)
                );
        al.put(new Integer(170),
                // dewpoint at begin of store
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "G:DEWPNT",
                zero)
                );
        al.put(new Integer(171),
                // humidity at begin of store
                SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"),
                one,
                "G:HUMID",
                zero)
                );
        
        // Columns 172 to 188 each look up one header name in the lifetimes map and all use the
        // temp name "lifetimes map". Each key must match a header of the fetched table exactly,
        // including spacing and the truncated "1/tim" in column 188.
        al.put(new Integer(172),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "L0, Simple"));
        al.put(new Integer(173),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "Tau, Simple"));
        al.put(new Integer(174),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "Chisq, Simple"));
        al.put(new Integer(175),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "L0 Modified Exp"));
        al.put(new Integer(176),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "TAU Modified Exp"));
        al.put(new Integer(177),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "C1 Modified Exp"));
        al.put(new Integer(178),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "C2 Modified Exp"));
        al.put(new Integer(179),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "Chisq Modified Exp"));
        al.put(new Integer(180),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "L0 1/time"));
        al.put(new Integer(181),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "TAU 1/time"));
        al.put(new Integer(182),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "exponent 1/time"));
        al.put(new Integer(183),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "Chisq 1/time"));
        al.put(new Integer(184),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "L0 Modified 1/time"));
        al.put(new Integer(185),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "TAU Modified 1/time"));
        al.put(new Integer(186),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "C1 Modified 1/time"));
        al.put(new Integer(187),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "C2 Modified 1/time"));
        al.put(new Integer(188),
                map(tempVariable("lifetimes map", lifetimesFunctor("_shot_")), "Chisq Modified 1/tim"));
        // "_minus_shot_" becomes the negated store number, and the PbarTransferShot cases are read
        // through it. Column 189 reads A:IBEAMB at the first Unstack pbars set.
        al.put(new Integer(189),
                // number of pbars before injection
                SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                SDAFUtils.sdaCase("PbarTransferShot",
                "Unstack pbars"),
                one,
                "A:IBEAMB")
                );
        // The A:IBEAMB count at the first Unstack set minus A:IBEAM2 at set nine of the
        // Accumulator-to-MI transfer case.
        al.put(new Integer(190),
                // number of transferred pbars
                FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                SDAFUtils.sdaCase("PbarTransferShot",
                "Unstack pbars"), one, "A:IBEAMB"),
                SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                SDAFUtils.sdaCase("PbarTransferShot",
                "Transfer pbars from Accum to MI"), nine, "A:IBEAM2"))
                );
        // Columns 191 and 192 scale the NaN-skipping averages of A:EMT3HN and A:EMT3VN by the
        // constant AccBetaGamma, which is taken from Constants when the structure is built.
        al.put(new Integer(191),
                // normalized 3rd horizontal emittance
                FUtils.mult(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()),
                FUtils.averageWONaN(
                SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                // AP1 shot to MI
                SDAFUtils.sdaCase("PbarTransferShot",
                "Transfer pbars from Accum to MI"),
                //AVG at injection points
                minusOne,
                "A:EMT3HN")
                ))
                );
        al.put(new Integer(192),
                // normalized 3rd vertical emittance
                FUtils.mult(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()),
                FUtils.averageWONaN(
                SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                // AP1 shot to MI
                SDAFUtils.sdaCase("PbarTransferShot",
                "Transfer pbars from Accum to MI"),
                //AVG at injection points
                minusOne,
                "A:EMT3VN")
                ))
                );
        al.put(new Integer(193),
                // 3rd bunch length
                FUtils.averageWONaN(
                SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                // AP1 shot to MI
                SDAFUtils.sdaCase("PbarTransferShot",
                "Transfer pbars from Accum to MI"),
                //AVG at injection points
                minusOne,
                "A:LE4BL"))
                );
        // nrecTransfers times average I:BEAMS divided by the R:BEAME4 first-minus-last drop.
        al.put(new Integer(194),
                FUtils.mult(nrecTransfers(),
                FUtils.div(FUtils.averageWONaN(
                SDAFUtils.sdaData(
                "ColliderShot",
                "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "I:BEAMS")),
                FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "R:BEAME4", //initial energy
                zero)),
                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                lastSet,
                "R:BEAME4", //initial energy
                one))))
                );
        // One tenth of the HEP first-set C:FBIANG sum over elements one to nBunches, divided by
        // the summed pair of antiproton drops: the first-minus-last Accumulator drop and the
        // first-minus-last recycler R:BEAME4 drop. sumIgnoreErrors adds the two.
        al.put(new Integer(195),
                FUtils.mult(0.1,
                FUtils.div(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:FBIANG", one, nBunches)), //SUM from 1 to NBUNCHS of C:FBIANG at 1 after Store Begin
                FUtils.sumIgnoreErrors(pass(FUtils.sub(
                first(SDAFUtils.sdaData(// from A:IBEAMB - AP1 shot to MI at 0 after AP1 shoot to MI start 
                "ColliderShot", "_minus_shot_",
                SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"),
                minusOne,
                "A:IBEAMB", zero)),
                SDAFUtils.sdaData(// minus A:IBEAM2 at last store 
                "ColliderShot", "_minus_shot_",
                SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"),
                lastSet,
                "A:IBEAM2", zero)),
                FUtils.sub(first(SDAFUtils.sdaData(// first R:BEAME4 from RecShot
                "ColliderShot",
                "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                minusOne,
                "R:BEAME4",
                zero)),
                SDAFUtils.sdaData(// R:BEAME4 from Last RecShot
                "ColliderShot",
                "_rec_shot_",
                SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), lastSet,
                "R:BEAME4", one
                )
                ))))
                )
                );

        // Columns 196 to 198 end the structure. Any new column must be added after them, or the
        // key order must stay ascending, so the recorded order still matches the numeric order.
        al.put(new Integer(196), weightedAverage(recBunches(), pbarMILongitudinalEmittanceList("MI 8 GeV", "_shot_")));
        al.put(new Integer(197), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Flattop"), lastSet, "T:SBDAWS", zero));
        al.put(new Integer(198), SDAFUtils.sdaData("ColliderShot", "_shot_",
                SDAFUtils.sdaCase("ColliderShot", "Flattop"), lastSet, "T:SBDPWS", zero));

        // structColumns is one past the highest key, 199 here, so it counts a gap as if it were a
        // column.
        structColumns = al.lastKey().intValue() + 1;
        // columns from 10 on report zero instead of NaN
        Iterator iter = al.entrySet().iterator();
        // Iterates the TreeMap's own entries. setValue replaces the expression in place without
        // going through put, so the LinkedTreeMap order list is unaffected.
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            Integer key = (Integer) me.getKey();
            // Keys 0 to 9 are skipped and keep their raw text values. Key 9, for example, is left
            // as is, and key 10 is wrapped by nan2zero.
            if (key.intValue() < 10) continue;
            me.setValue(nan2zero(me.getValue()));
        }
        return al;
    }

    /**
     * Evaluates the selected columns for one store. It wraps the structure in a FormattedList,
     * substitutes every placeholder and consolidates the data fetches before evaluating. The
     * result has one formatted string per column.
     */
    @Override
    public String[] compute(int store,
            Set<Integer> what,
            SortedMap<Integer, Comparable> structure)
    {
        setProgress("Start to work with " + store);
        // Per-column timing array, reset for each call. It is sized by the inherited nColumns, not
        // by structColumns.
        msec = new long[nColumns];
        // Numbers are formatted with three decimals, so 12.5 becomes "12.500".
        Functor f = new SupertableIIBuilder.FormattedList(new DecimalFormat("#######.000"), structure, what);
        // Each substitution returns a new functor tree that replaces f. For store 5456,
        // "_minus_shot_" becomes -5456, "_rec_shot_" becomes -1005456, and "_shotString_" becomes
        // "5456".
        f = FUtils.substituteVariable("_shot_", new Integer(store), f);
        f = FUtils.substituteVariable("_minus_shot_", new Integer(-store), f);
        f = FUtils.substituteVariable("_rec_shot_", new Integer(-store - 1000000), f);
        f = FUtils.substituteVariable("_shotString_", Integer.toString(store), f);
        Store st = new Store("" + store);
        // The Tevatron placeholders are replaced with numbers from Constants. The two beta-star
        // values also depend on the Store built from the store number, with true selecting the CDF
        // value.
        f = FUtils.substituteVariable("TevatronBetaGamma", new Double(Constants.getDefaultTevatronBetaGamma()), f);
        f = FUtils.substituteVariable("TevatronF0", new Double(Constants.getDefaultTevatronF0()), f);
        f = FUtils.substituteVariable("TevatronNumBunches",
                new Double(Constants.getDefaultNumBunches()), f);
        f = FUtils.substituteVariable("TevatronBetaStarD0",
                new Double(Constants.getBetaStar(false, st)), f);
        f = FUtils.substituteVariable("TevatronBetaStarCDF",
                new Double(Constants.getBetaStar(true, st)), f);
        setProgress("Consolidating SDA data for store " + store);
        // The timing cache is cleared before consolidation, so values cached for a previous store
        // are not reused.
        SDADataGetter.clearTimeHash();

        // consolidate walks the fully substituted tree before the single evaluate call, whose
        // result is cast to String[].
        SDAFUtils.consolidate(f);
        return (String[]) f.evaluate();
    }

    /**
     * Batch path for several stores. It builds one substituted functor per store from a
     * GroupingEvaluation and consolidates all of them in one call. It then evaluates them one at a
     * time. Row i of the result belongs to the i-th store in ascending order.
     */
    @Override
    public String[][] compute(SortedSet<Integer> stores,
            Set<Integer> what,
            SortedMap<Integer, Comparable> structure)
    {
        // Interruption is checked before building, after building and after consolidation. Each
        // check clears write2db and returns null, so nothing is written for an interrupted run.
        if (interrupted())
        {
            write2db = false;
            return null;
        }
        msec = new long[nColumns];
        // A GroupingEvaluation with a null format, unlike the FormattedList that the single-store
        // path uses.
        Functor originalF = new SupertableIIBuilder.GroupingEvaluation(null, structure, what);
        String[][] ret = new String[stores.size()][0];
        List<Functor> l = new ArrayList(stores.size());
        // Copies the stores in the sorted set's iteration order, the same order used to fill l, so
        // lStores.get(i) names the store evaluated into ret[i].
        List<Integer> lStores = new ArrayList(stores);
        Iterator iter = stores.iterator();
        while (iter.hasNext())
        {
            int store = (Integer) iter.next();
            // Each store starts from originalF, never from another store's substituted tree. The
            // placeholder values match those in the single-store compute.
            Functor f = FUtils.substituteVariable("_shot_", new Integer(store), originalF);
            f = FUtils.substituteVariable("_minus_shot_", new Integer(-store), f);
            f = FUtils.substituteVariable("_rec_shot_", new Integer(-store - 1000000), f);
            f = FUtils.substituteVariable("_shotString_", Integer.toString(store), f);
            Store st = new Store("" + store);
            f = FUtils.substituteVariable("TevatronBetaGamma",
                    new Double(Constants.getDefaultTevatronBetaGamma()), f);
            f = FUtils.substituteVariable("TevatronF0", new Double(Constants.getDefaultTevatronF0()), f);
            f = FUtils.substituteVariable("TevatronNumBunches",
                    new Double(Constants.getDefaultNumBunches()), f);
            f = FUtils.substituteVariable("TevatronBetaStarD0",
                    new Double(Constants.getBetaStar(false, st)), f);
            f = FUtils.substituteVariable("TevatronBetaStarCDF",
                    new Double(Constants.getBetaStar(true, st)), f);
            l.add(f);
        }
        if (interrupted())
        {
            write2db = false;
            return null;
        }
        setProgress("Consolidating SDA data for stores " + stores);
        long t0 = System.currentTimeMillis();
        SDADataGetter.clearTimeHash();
        // Wraps all per-store functors in one Placeholder, so a single consolidate call covers
        // every store in the batch.
        SDAFUtils.consolidate(new FUtils.Placeholder("dumb", l));
        if (interrupted())
        {
            write2db = false;
            return null;
        }
        if (verbose) pln("Consolidation tooks " + (System.currentTimeMillis() - t0) + " ms");
        // Timings are zeroed before each store's evaluation, so msec reflects only the current
        // store.
        for (int i = 0; i < l.size(); i++)
        {
            Arrays.fill(msec, 0);
            setProgress("Start to work with " + lStores.get(i));
            ret[i] = (String[]) l.get(i).evaluate();
            // Variables and instances are cleared, and garbage collection requested, after each
            // store, before the next store is evaluated.
            clearVariables();
            clearInstances();
            System.gc();
        }
        l.clear();
        lStores.clear();
        return ret;
    }

    /**
     * For each mapping from old to new column, this replaces the new column in this table with the
     * distinct cells of the old column in the parent table. It then does the same from
     * usr_sda_supertable_II to usr_sda_supertable_IV. Each shot is inserted at most once per
     * column. Any SQLException stops the run as an unchecked RuntimeException.
     */
    public void rearrange(Map<Integer, Integer> conversionMap,
            String baseDir) throws IOException
    {
        new DecimalFormat("000");
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            for (Map.Entry<Integer, Integer> me : conversionMap.entrySet())
            {
                pln(me.getKey() + " -> " + me.getValue());
                Set<Integer> shots = new HashSet();
                // Clearing the target column first makes the copy a full replacement. Running it
                // twice with the same mapping gives the same rows.
                DbServer.Constants.ADBS.executeUpdate("DELETE FROM " + tableName() + " WHERE column=" + me.getValue());
                rs = DbServer.Constants.ADBS.executeQuery("SELECT DISTINCT cell, shot FROM " + super.tableName() + " WHERE column=" + me.getKey());
                // One connection is fetched on first use and reused across all mappings. The
                // prepared statement is re-created for each mapping and table.
                if (conn == null) conn = DbServer.Constants.ADBS.getConnection();
                stmt = conn.prepareStatement("INSERT INTO " + tableName() + " VALUES(?,?,?)");
                // Parameter order matches the VALUES(?,?,?) layout, with shot first, column second
                // and cell third. The first batched row uses shot -100 and carries the old column
                // number as its cell, so the new column records where it came from. For example,
                // mapping 8 to 9 writes (-100, 9, "8").
                stmt.setInt(2, me.getValue());
                stmt.setInt(1, -100);
                stmt.setString(3, "" + me.getKey());
                stmt.addBatch();
                while (rs.next())
                {
                    int shot = rs.getInt(2);
                    // DISTINCT is over cell and shot together, so one shot can still return
                    // several cells. The first row returned is kept and the rest are logged.
                    // Without an ORDER BY, which cell wins depends on the order in which the
                    // database returns rows.
                    if (shots.contains(shot))
                    {
                        pln("double shot=" + shot + ", column=" + me.getValue());
                        continue;
                    }
                    shots.add(shot);
                    stmt.setInt(1, shot);
                    stmt.setString(3, rs.getString(1));
                    stmt.addBatch();
                }
                rs.close();
                rs = null;
                stmt.executeBatch();
                // Same copy for user-entered cells, but without the -100 marker row. The shot set
                // is cleared first, so duplicates are tracked per table.
                DbServer.Constants.ADBS.executeUpdate("DELETE FROM stowner.usr_sda_supertable_IV WHERE column=" + me.getValue());
                rs = DbServer.Constants.ADBS.executeQuery("SELECT cell, shot FROM stowner.usr_sda_supertable_II WHERE column=" + me.getKey());
                if (conn == null) conn = DbServer.Constants.ADBS.getConnection();
                stmt = conn.prepareStatement("INSERT INTO stowner.usr_sda_supertable_IV VALUES(?,?,?)");
                stmt.setInt(2, me.getValue());
                shots.clear();
                while (rs.next())
                {
                    int shot = rs.getInt(2);
                    if (shots.contains(shot))
                    {
                        pln("usr: double shot=" + shot + ", column=" + me.getValue());
                        continue;
                    }
                    shots.add(shot);
                    stmt.setInt(1, shot);
                    stmt.setString(3, rs.getString(1));
                    stmt.addBatch();
                }
                rs.close();
                rs = null;
                stmt.executeBatch();
            }
        }
        catch (SQLException exc)
        {
            // Wrapping in RuntimeException lets the loop stop at the first database error.
            // Mappings processed before that point stay written.
            throw new RuntimeException(exc);
        }
        finally
        {
            // Each close failure is swallowed and only the reference is dropped, so a failure
            // closing one resource does not skip closing the others.
            if (rs != null)
            {
                try
                {
                    rs.close();
                    rs = null;
                }
                catch (Throwable th)
                {
                    rs = null;
                }
            }
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                    stmt = null;
                }
                catch (Throwable th)
                {
                    stmt = null;
                }
            }
            if (conn != null)
            {
                try
                {
                    conn.close();
                    conn = null;
                }
                catch (Throwable th)
                {
                    conn = null;
                }
            }
        }
    }

    /**
     * Copies a file byte for byte in 8192-byte blocks. The target is deleted first. The loop ends
     * when read returns -1 at end of stream, and only the bytes actually read are written, so a
     * short final block is copied exactly.
     */
    public static void copyFile(File from,
            File to) throws IOException
    {
        to.delete();
        FileInputStream fis = new FileInputStream(from);
        FileOutputStream fos = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int l;
        do
        {
            l = fis.read(buffer);
            if (l > 0) fos.write(buffer, 0, l);
        }
        while (l > 0);
        fis.close();
        fos.close();
    }

    /**
     * Rows with shot -1 hold column names. This reads them from the parent table into a map from
     * column number to name. If one column has several name rows, the last one read wins.
     */
    public Map<Integer, String> getSt2ColumnNames() throws SQLException
    {
        Map<Integer, String> col2name = new HashMap();
        ResultSet rs = DbServer.Constants.ADBS.executeQuery("SELECT column,cell FROM " + super.tableName() + " WHERE shot=-1 ");
        while (rs.next())
            col2name.put(rs.getInt(1), rs.getString(2));
        rs.close();
        return col2name;
    }

    /**
     * Same lookup as getSt2ColumnNames, but on this builder's own table.
     */
    public Map<Integer, String> getSt4ColumnNames() throws SQLException
    {
        Map<Integer, String> col2name = new HashMap();
        ResultSet rs = DbServer.Constants.ADBS.executeQuery("SELECT column,cell FROM " + tableName() + " WHERE shot=-1 ");
        while (rs.next())
            col2name.put(rs.getInt(1), rs.getString(2));
        rs.close();
        return col2name;
    }

    /**
     * Renumbers the structure into positions 0, 1, 2 and so on, following the order in which
     * columns were defined. For example, if columns had been defined as 0, 5 and 7, they would
     * become 0, 1 and 2. With this class's keys defined in ascending order from 0 without gaps,
     * each position equals its key. A structure that is not a LinkedTreeMap is left unchanged, and
     * any failure is printed with the structure unchanged.
     */
    public void reorganize_columns()
    {
        if (structure instanceof LinkedTreeMap)
        {
            try
            {
                SortedMap<Integer, Comparable> struct = new TreeMap();
                LinkedTreeMap<Integer, Comparable> ltm = (LinkedTreeMap) structure;
                int newIdx = 0;
                for (Integer oldIdx : ltm.getList())
                {
                    struct.put(newIdx, ltm.get(oldIdx));
                    newIdx++;
                }
                structure = struct;
            }
            catch (Exception fault)
            {
                fault.printStackTrace();
            }
        }
    }

    /**
     * Renumbering must happen before the inherited run computes and stores anything, so results
     * are keyed by position.
     */
    @Override
    public void run()
    {
        reorganize_columns();
        super.run();
    }

    /**
     * Copies user-entered cells for stores above 5000 from usr_sda_supertable_IV back into
     * usr_sda_supertable_II, updating cells that differ and inserting missing ones. It also
     * refreshes column 9 of new_sda_supertable_II from column 8 of new_sda_supertable_IV.
     * Afterwards it recomputes the parent's integrals and requests an export page.
     */
    static public void sync()
    {
        // A builder for store -1 is used only for its structure's definition order. setJoin(false)
        // is set on it, but nothing is computed.
        SupertableIVBuilder sb = getWholeTableBuilderIV(-1);
        sb.setJoin(false);
        if (!(sb.structure instanceof LinkedTreeMap)) return;
        LinkedTreeMap<Integer, Comparable> ltm = (LinkedTreeMap) sb.structure;
        Map<Integer, Integer> conv = new HashMap();
        int newIdx = 0;
        // conv maps each position to the original column key. Position p of the IV tables is
        // written to column conv(p) of the II tables.
        for (Integer oldIdx : ltm.getList())
        {
            conv.put(newIdx, oldIdx);
            newIdx++;
        }

        Connection conn = null;
        PreparedStatement stmt = null, check = null, insert = null, update = null;
        ResultSet rs = null, rs1 = null;
        try
        {
            // Deletes column 9 for stores above 5000 before the loop, so the batch that refills it
            // from column 8 of the IV table starts from an empty column.
            DbServer.Constants.ADBS.executeUpdate("DELETE FROM stowner.new_sda_supertable_II WHERE column=9 AND shot > 5000");
            conn = DbServer.Constants.ADBS.getConnection();
            stmt = conn.prepareStatement("INSERT INTO stowner.new_sda_supertable_II VALUES(?,?,?)");
            check = conn.prepareStatement("SELECT cell FROM stowner.usr_sda_supertable_II WHERE shot=? AND column=?");
            insert = conn.prepareStatement("INSERT INTO stowner.usr_sda_supertable_II VALUES(?,?,?)");
            update = conn.prepareStatement("UPDATE stowner.usr_sda_supertable_II SET cell=? WHERE shot=? AND column=?");
            for (Map.Entry<Integer, Integer> me : conv.entrySet())
            {
                pln(me.getKey() + " -> " + me.getValue());
                if (me.getValue() < 0) continue;
                Set<Integer> shots = new HashSet();
                // Runs only for the mapping whose original key is 9. Shots already seen are
                // skipped, and the batch runs only when at least one row was added.
                if (me.getValue() == 9)//some double stores!
                {
                    rs = DbServer.Constants.ADBS.executeQuery("SELECT DISTINCT cell, shot FROM stowner.new_sda_supertable_IV WHERE column=8 AND shot>5000");
                    stmt.setInt(2, me.getValue());
                    int cnt = 0;
                    while (rs.next())
                    {
                        int shot = rs.getInt(2);
                        if (shots.contains(shot))
                        {
                            pln("double shot=" + shot + ", column=" + me.getValue());
                            continue;
                        }
                        shots.add(shot);
                        stmt.setInt(1, shot);
                        stmt.setString(3, rs.getString(1));
                        stmt.addBatch();
                        cnt++;
                    }
                    rs.close();
                    rs = null;
                    pln("cnt=" + cnt);
                    if (cnt > 0) stmt.executeBatch();
                }
                // For each user cell at this position, the check query decides the action. An
                // equal existing cell is skipped, a different one is batched as an update, and a
                // missing one as an insert.
                rs = DbServer.Constants.ADBS.executeQuery("SELECT cell, shot FROM stowner.usr_sda_supertable_IV WHERE column=" + me.getKey() + " AND shot>5000");
                check.setInt(2, me.getValue());
                update.setInt(3, me.getValue());
                insert.setInt(2, me.getValue());
                int cIns = 0;
                int cUpt = 0;
                while (rs.next())
                {
                    int shot = rs.getInt(2);
                    check.setInt(1, shot);
                    // Each check returns a new result set, so the previous one is closed first to
                    // avoid holding one open per row.
                    if (rs1 != null) rs1.close();
                    rs1 = check.executeQuery();
                    String cell = rs.getString(1);
                    if (rs1.next())
                    {
                        // A cell that is equal to the stored one is skipped, so running sync again
                        // adds no batched statements for unchanged cells.
                        if (cell.equals(rs1.getString(1))) continue;
                        update.setInt(2, shot);
                        update.setString(1, cell);
                        update.addBatch();
                        cUpt++;
                    }
                    else
                    {
                        insert.setInt(1, shot);
                        insert.setString(3, cell);
                        insert.addBatch();
                        cIns++;
                    }
                }
                if (rs != null) rs.close();
                rs = null;
                if (rs1 != null) rs1.close();
                rs1 = null;
                // Batches run only when non-empty. Updates are executed before inserts, and the
                // two touch different shots.
                if (cUpt > 0) update.executeBatch();
                if (cIns > 0) insert.executeBatch();
            }
        }
        catch (SQLException exc)
        {
            throw new RuntimeException(exc);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                    rs = null;
                }
                catch (Throwable th)
                {
                    rs = null;
                }
            }
            if (rs1 != null)
            {
                try
                {
                    rs1.close();
                    rs1 = null;
                }
                catch (Throwable th)
                {
                    rs1 = null;
                }
            }
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                    stmt = null;
                }
                catch (Throwable th)
                {
                    stmt = null;
                }
            }
            if (check != null)
            {
                try
                {
                    check.close();
                    check = null;
                }
                catch (Throwable th)
                {
                    check = null;
                }
            }
            if (insert != null)
            {
                try
                {
                    insert.close();
                    insert = null;
                }
                catch (Throwable th)
                {
                    insert = null;
                }
            }
            if (update != null)
            {
                try
                {
                    update.close();
                    update = null;
                }
                catch (Throwable th)
                {
                    update = null;
                }
            }
            if (conn != null)
            {
                try
                {
                    conn.close();
                    conn = null;
                }
                catch (Throwable th)
                {
                    conn = null;
                }
            }
        }
        // Runs after the finally block closes the connection, so the parent builder's integrals
        // are rebuilt from the cells just written.
        SupertableIIBuilder.getWholeTableBuilder(0).recomputeIntegrals();
        try
        {
            // The page is requested and its content discarded. Any failure is printed only and
            // does not undo the database work.
            URL url = new URL("http://bd-web.example/SDAViewersServlets/st_aida_exporter.jsp");
            url.getContent();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Computes column 0 and columns 86 to 97 for ten fixed stores. It prints a tab-separated
     * header of column numbers and then one row per store, and ends the process with exit code 0.
     */
    static public void main(String[] args)
    {
        Set<Integer> fl = new HashSet();
        fl.add(zero);
        // The store column 0 is included so that each printed row starts with its store.
        for (int i = 86; i <= 97; i++) fl.add(new Integer(i));
        String shots = "5456, 5455, 5453, 5450, 5444, 5437, 5435, 5432, 5429, 5426";
        SupertableIVBuilder sb = getWholeTableBuilderIV(shots, fl);
        sb.setJoin(false);
        sb.run();
        String[][] results = sb.getResults();
        StringBuffer aRow = new StringBuffer();
        // The header prints column indices, not names, for example "0\t86\t87 … \t97". The rows
        // below use the same filter, so each value lines up under its index.
        for (int i = 0; i < nColumns; i++)
        {
            if (i == 0 || fl.contains(new Integer(i)))
            {
                if (i != 0) aRow.append('\t');
                aRow.append(i);
            }
        }
        aRow.append('\n');
        for (int j = 0; j < results.length; j++)
        {
            for (int i = 0; i < nColumns; i++)
            {
                if (i == 0 || fl.contains(new Integer(i)))
                {
                    if (i != 0) aRow.append('\t');
                    aRow.append(results[j][i]);
                }
            }
            aRow.append('\n');
        }
        pln(aRow.toString());
        // Exits explicitly, so any non-daemon threads still running after the run cannot keep the
        // process alive.
        System.exit(0);
    }

    /**
     * Delegates to the static version, so sync and other callers can rebuild the integrals without
     * a builder instance.
     */
    @Override
    public void recomputeIntegrals()
    {
        staticRecomputeIntegrals();
    }

    /**
     * Rebuilds columns 20, 21 and 22 as running totals over ascending store numbers of columns 18
     * and 19, scaled by 0.001. A user-entered value is used instead of the computed one for the
     * same store and column. A parse failure adds nothing to the running sum, but a row is still
     * written.
     */
    static public void staticRecomputeIntegrals()
    {
        ResultSet rs = null;
        // int[] keys have identity equality, so the TreeMap with IntArrayComparator is what makes
        // a fresh int[]{shot, column} find the stored override.
        Map<int[], String> userDefinedCells = new TreeMap(new SupertableIIBuilder.IntArrayComparator());
        try
        {
            rs = DbServer.Constants.ADBS.executeQuery("SELECT shot, column, cell FROM stowner.usr_sda_supertable_IV WHERE shot>0 ORDER BY shot DESC, column");
            while (rs.next())
            {
                // User text is normalized before parsing. Quotes and tabs become spaces, commas
                // become dots, and the text is trimmed, so "\"1,5\"" parses as 1.5.
                userDefinedCells.put(new int[]
                        {
                            rs.getInt(1), rs.getInt(2)
                        },
                        rs.getString(3).replace('\"', ' ').replace(',', '.').replace('\t', ' ').trim());
            }
            rs.close();
            rs = null;
        }
        catch (Exception exc)
        {
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ignore)
                {
                }
            }
            rs = null;
        }
        Connection conn = null;
        PreparedStatement st = null;
        Statement stmt = null;
        double cdf = 0, d0 = 0;
        int cdfShot = 0, d0Shot = 0;
        pln("Recomputing integrals!");
        try
        {
            conn = DbServer.Constants.ADBS.getConnection();
            // Old totals are removed first. This delete runs through ADBS.execute, not through
            // conn, and it happens before any new row is batched.
            DbServer.Constants.ADBS.execute("DELETE FROM stowner.new_sda_supertable_IV WHERE shot>0 AND column in (20,21,22)");
            st = conn.prepareStatement("INSERT INTO stowner.new_sda_supertable_IV VALUES(?,?,?)");
            stmt = conn.createStatement();
            // Rows come in ascending store order, which the running sums need. The order of
            // columns 18 and 19 within one store is left to the database.
            rs = stmt.executeQuery("SELECT shot, column, cell FROM stowner.new_sda_supertable_IV WHERE shot>0 AND column in (18,19) ORDER BY shot ASC");
            int c = 0;
            while (rs.next())
            {
                int shot = rs.getInt(1);
                int col = rs.getInt(2);
                int[] key = new int[]
                {
                    shot, col
                };
                String cell = rs.getString(3);
                double cur = Double.NaN;
                // user-defined cells take precedence over computed ones
                if (userDefinedCells.containsKey(key))
                {
                    try
                    {
                        // Both sources are scaled by 0.001. For example, a cell "2000" adds 2.0 to
                        // the running total.
                        cur = 0.001 * Double.parseDouble(userDefinedCells.get(key));
                    }
                    catch (Exception ignore)
                    {
                    }
                }
                if (Double.isNaN(cur))
                {
                    try
                    {
                        cur = 0.001 * Double.parseDouble(cell.trim().replace(',', '.'));
                    }
                    catch (Exception ignore)
                    {
                    }
                }
                st.setInt(1, shot);
                // Column 18 updates the first total and writes it to column 20, and column 19
                // updates the second and writes it to column 21. A NaN value repeats the previous
                // total. For example, store 5000 with 2000 and 1000 writes 2.0 and 1.0.
                switch (col)
                {
                    case 18:
                        cdfShot = shot;
                        if (!Double.isNaN(cur)) cdf += cur;
                        st.setInt(2, 20);
                        st.setString(3, Double.toString(cdf));
                        st.addBatch();
                        c++;
                        break;
                    case 19:
                        d0Shot = shot;
                        if (!Double.isNaN(cur)) d0 += cur;
                        st.setInt(2, 21);
                        st.setString(3, Double.toString(d0));
                        st.addBatch();
                        c++;
                        break;
                }
                // Column 22 is written only when the latest rows of both columns came from the
                // same store, that is, after the second of the pair. Continuing the example, the
                // column-22 row for store 5000 is 0.5 × (1.0 + 2.0) = 1.5.
                if (cdfShot == d0Shot)
                {
                    st.setInt(1, cdfShot);
                    st.setInt(2, 22);
                    st.setString(3, Double.toString(0.5 * (d0 + cdf)));
                    st.addBatch();
                    c++;
                }
                // Flushes once more than ten rows are batched, and the check after the loop sends
                // the remainder. Rows are never held until the end.
                if (c > 10)
                {
                    st.executeBatch();
                    c = 0;
                }
            }
            if (c > 0)
            {
                st.executeBatch();
                c = 0;
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ignore)
                {
                }
            }
            rs = null;
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (Exception ignore)
                {
                }
            }
            stmt = null;
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (Exception ignore)
                {
                }
            }
            st = null;
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (Exception ignore)
                {
                }
            }
            conn = null;
        }
    }

    /**
     * Built when the class is initialized, after the particle and orientation fields above, and
     * never renumbered by reorganize_columns. Its structure is therefore keyed by the original
     * column numbers.
     */
    static private SupertableIVBuilder dummy = new SupertableIVBuilder();

    /**
     * Returns the text form of a column's expression by its original number, or "null" for a key
     * that the structure does not contain.
     */
    public static String getFunctorDescription(int column)
    {
        Object functor = dummy.structure.get(column);
        return functor == null ? "null" : functor.toString();
    }
}
