/*
 * Base class for the table builders. It keeps a per-instance context map of named temporary values
 * and a current progress message, and provides functor types that use them: memoised temporaries,
 * progress reporters, and a row formatter that evaluates one argument per column.
 * `prepareFunctorCS` substitutes shot-dependent placeholders and physics constants, clears caches,
 * and consolidates a functor tree before evaluation. Static helpers write results to
 * timestamp-archived files and replace single cells of a database table.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDADataGetter;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public abstract class FrameworkTableBuilder {

    /**
     * Shared by every `TempVariable` this builder creates. It is cleared during shot preparation,
     * so values are memoised only within one shot's evaluation.
     */
    private Map<String, Object> context = new HashMap<String, Object>();
    
    public void clearTempVariable(String name){
        context.remove(name);
    }

    public void clearTempVariables(){
        context.clear();
    }

    public void putVariable(String name, Object o){
        context.put(name, o);
    }

    public Object getVariable(String name){
        return context.get(name);
    }

    /**
     * Replaces one cell of a result table in ADBS. The delete and the insert are one transaction,
     * so a failed insert keeps the old cell; single quotes are doubled to keep the SQL literal intact.
     */
    protected static void replaceCell(String tablename, int shot, int col, String cell) throws Exception {
        Connection con = DbServer.ADBS.getConnection();
        try {
            con.setAutoCommit(false);
            con.createStatement().executeUpdate(String.format("DELETE FROM %s WHERE shot=%d AND column=%d", tablename, shot, col));
            con.createStatement().executeUpdate(String.format("INSERT INTO %s VALUES(%d, %d, '%s')", tablename, shot, col, cell.replace("'", "''")));
            con.commit();
        } catch (Exception insertFailed) {
            con.rollback();
            throw insertFailed;
        } finally {
            // Closes the connection whether the update committed or rolled back.
            con.close();
        }
    }

    private class TempVariable extends AbstractFunctor{
        TempVariable(Object name, Object expr){
             super("Temp variable "+name, new LinkedList());
             addArgument(name);
             addArgument(expr);
        }

        /**
         * The name is evaluated first. If that name is already stored, the cached value is
         * returned without evaluating the expression, even one created with a different
         * expression. A stored null also counts as present because `containsKey` is used.
         */
        public Object evaluate(){
            String name = FUtils.evaluateArgument(getArgument(0)).toString();
            if(context.containsKey(name)) return context.get(name);

            Object o = FUtils.evaluateArgument(getArgument(1));

            context.put(name, o);

            return o;
        }
    }

    Functor tempVariable(Object name, Object expr){
        return new TempVariable(name, expr);
    }

    /**
     * Last progress message, read back by `getProgress`.
     */
    private String operation = "";

    /**
     * Also prints the message to stdout, and returns it so the call can be used inline.
     */
    public String setProgress(String p){
        operation = p;
        pln(operation);
        return operation;
    }

    public String getProgress(){
        return operation;
    }

    class Progress extends AbstractFunctor{
        Progress(Object ...expr){
            super("Progress", new LinkedList());
            for(Object o: expr) addArgument(o);
        }

        /**
         * Arguments are evaluated only for their side effects. The argument list's string form
         * becomes the progress message, and the empty return adds nothing to the output.
         */
        public Object evaluate(){
            FUtils.evaluateArguments(getArguments());
            FrameworkTableBuilder.this.setProgress(getArguments().toString());
            return "";
        }
    }

    Functor progress(Object ...args){
        return new Progress(args);
    }

    class ProgressPass extends CommonFunctors.HtmlTagFunctor{
        ProgressPass(Object what, Object f){
            super("ProgressPass", new LinkedList());
            addArgument(what);
            addArgument(f);
        }

        /**
         * Reports argument 0 as progress and passes argument 1 through as the result. Any
         * exception becomes its text as the result.
         */
        public Object evaluate(){
            try{
                FUtils.evaluateArguments(getArguments());
                FrameworkTableBuilder.this.setProgress(getArgument(0).toString());
                return getArgument(1);
            }catch (Exception exc){
                exc.printStackTrace();
                return exc.toString();
            }
        }
    }


    Functor progressPass(Object what, Object f){
        return new ProgressPass(what, f);
    }

    /**
     * Produces one `String[]` row whose length is the largest struct key plus one. Cells are read
     * by position from the arguments, which were added in ascending key order.
     */
    class FormattedList extends AbstractFunctor{

        private DecimalFormat df;
        private int nColumns = 0;
        /**
         * Elapsed milliseconds per column from the last evaluation.
         */
        private long[] msec = null;

        public FormattedList(DecimalFormat df, SortedMap<Integer, ? extends Object> struct){
            this(df, struct, null);
        }

        public FormattedList(DecimalFormat ndf, SortedMap<Integer, ? extends Object> struct, Set whatIsNeeded){
            super("FormattedList", new LinkedList());

            df = ndf;

            // When a filter set is given, keys outside it get an empty-string placeholder, which
            // `evaluate` turns into an empty cell without evaluating anything.
            if(whatIsNeeded != null) {
                for(Integer key: struct.keySet()) {
                    if(whatIsNeeded.contains(key)  && struct.containsKey(key)){
                        addArgument(struct.get(key));
                    }else{
                        addArgument("");
                    }
                }
            }else{
                for(Integer key: struct.keySet()) {
                    addArgument(struct.get(key));
                }
            }
            // Assumes a non-empty struct, since `lastKey` throws `NoSuchElementException` on an
            // empty `SortedMap`; keys 0 to 4 give five columns.
            nColumns = struct.lastKey().intValue()+1;
            msec = new long[nColumns];
        }

        public Object evaluate(){
            String ret[] = new String[nColumns];
            long t0 = 0;
            for(int i=0; i<ret.length; i++){
                try{
                    // An interrupt, for example from cancelling the `Future`, abandons the row and
                    // returns null. `Thread.interrupted` also clears the flag.
                    if(Thread.interrupted()) return null;
                    t0 = System.currentTimeMillis();
                    if("".equals(getArgument(i))) {
                        ret[i] = "";
                        continue;
                    }
                    FrameworkTableBuilder.this.setProgress("computing "+i+" column");
                    Object o = FUtils.evaluateArgument(getArgument(i));
                    // Integers print verbatim and other numbers go through the format. With a
                    // pattern of "0.00", 1.5 becomes "1.50", NaN becomes "NaN" and negative
                    // infinity becomes "-Inf".
                    if(o instanceof Integer){
                        ret[i] = o.toString();
                    }else if (o instanceof Number){
                        double val = ((Number)o).doubleValue();

                        if(Double.isNaN(val)) ret[i] = "NaN";
                        else if(Double.isInfinite(val)) ret[i] = val<0? "-Inf" : "Inf";
                        else ret[i] = df.format(val);
                    }else{
                        ret[i] = o.toString();
                    }
                }catch (Exception rt){
                    rt.printStackTrace();
                    ret[i] = "NaN (exc)";
                }finally {
                    // Runs even for skipped and failing columns, so every slot of `msec` is
                    // updated.
                    msec[i] =  (System.currentTimeMillis() - t0);
                }
            }

            return ret;               
        }
    }


    public static void pln(Object o){
        System.out.println(o);
    }

    public static void pln(String format, Object ...o){
        System.out.printf(format, o);
    }
    
    /**
     * For shot 12345 this substitutes `_minus_shot_` with -12345, `_rec_shot_` with -1012345 and
     * `_shotString_` with "12345". It also substitutes default Tevatron constants and beta-star
     * values looked up for the shot's `Store`.
     */
    protected Functor prepareFunctorCS(Functor f, int shot) {

        f = FUtils.substituteVariable("_shot_", new Integer(shot), f);

        f = (Functor)FUtils.unrollEverything(f);
        // Clearing happens between unrolling and the final substitutions, so temporaries and
        // caches from the previous shot are not reused.
        clearTempVariables();
        CommonFunctors.clearClassInstances();
        VariableHash.clearCaches();

        f = FUtils.substituteVariable("_shot_", new Integer(shot), f);
        f = FUtils.substituteVariable("_minus_shot_", new Integer(-shot), f);
        f = FUtils.substituteVariable("_rec_shot_", new Integer(-shot-1000000), f);
        f = FUtils.substituteVariable("_shotString_", Integer.toString(shot), f);

        // Built from the shot number as a string, and used only for the two beta-star lookups.
        Store st = new Store(""+shot);
        f = FUtils.substituteVariable("TevatronBetaGamma", new Double(Constants.getDefaultTevatronBetaGamma()), f);
        f = FUtils.substituteVariable("TevatronF0", new Double(Constants.getDefaultTevatronF0()), f);
        f = FUtils.substituteVariable("TevatronNumBunches", new Double(Constants.getDefaultNumBunches()), f);
        f = FUtils.substituteVariable("TevatronBetaStarD0", new Double(Constants.getBetaStar(false, st)), f);
        f = FUtils.substituteVariable("TevatronBetaStarCDF", new Double(Constants.getBetaStar(true, st)), f);
        

        SDADataGetter.clearTimeHash();
        SDAFUtils.consolidate(f);

        return f;
    }

    /**
     * Renames any existing results or structure file by appending the current time in the
     * `_MM_dd_yyyy_HH_mm_ss` pattern.
     */
    protected static void archiveFiles(String fname, String sname) throws IOException {
 	   File f = new File(fname);
 	   File s = new File(sname);

 	   SimpleDateFormat sdfxx = new SimpleDateFormat("_MM_dd_yyyy_HH_mm_ss");
 	   
 	   Date now = new Date();
 	   String suffix = sdfxx.format(now);

 	   if(f.exists()) f.renameTo(new File(fname+suffix));
 	   if(s.exists()) s.renameTo(new File(sname+suffix));
    }
    

    /**
     * Unlike the subclass overload, this version requires non-null dir, what and structure, and
     * always writes both files. Dir "out", what "tbl" and shot 7 give "out/tbl_7.html" and
     * "out/tbl_7_struct.html".
     */
    public static void save(String dir, String what, int shot, String results, String structure) throws IOException {
        File fdir = new File(dir);
        if(!fdir.exists()) fdir.mkdirs();

        if(!dir.endsWith("/")) dir = dir + "/";

        String fname = String.format("%s%s_%d.html", dir, what,  shot);
        String sname = String.format("%s%s_%d_struct.html", dir, what,  shot);
     
        // Archiving happens before the new files are opened, so earlier outputs survive under
        // timestamped names.
        archiveFiles(fname, sname);

        FileOutputStream fos = new FileOutputStream(fname);

        fos.write(results.getBytes());
        fos.close();
        fos = new FileOutputStream(sname);
        fos.write(structure.getBytes());
        fos.close();
    }

}
