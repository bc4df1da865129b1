/*
 * Computes an HTML table for each requested shot by evaluating a functor tree from `getStructure`,
 * then writes it to files, to a database table, or both. `processShots` drives the work:
 * `computeHtml` prepares and evaluates the tree under the `busy` semaphore, `save` writes the
 * result when `getDirectory` is non-null, and `transform2rows` with `save2db` run when `getTable`
 * is non-null. `process` runs the same loop on a lazily created five-thread pool shared by all
 * builders and returns its `Future`. `prepareFunctorAcc2Rec` substitutes the pbar shot, clears
 * per-shot caches, looks up the matching recycler shot in `finstrom.shot_mapping`, and
 * consolidates the tree before evaluation.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDADataGetter;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public abstract class FrameworkHtmlTableBuilder extends FrameworkTableBuilder {

    /**
     * Shots are handled in argument order, and any exception is rethrown as a `RuntimeException`,
     * which skips the remaining shots; a failure inside the evaluation itself does not stop the
     * loop, because `computeHtml` returns the exception text as the result and that text is saved.
     */
    public static void processShots(FrameworkHtmlTableBuilder builder, int ...shots) throws IOException, InterruptedException{
        builder.setProgress("processing shots "+Arrays.toString(shots));
        for(int shot: shots){
            try {

                String res = builder.computeHtml(shot);

                builder.setProgress("saving shot "+shot+" in "+builder.getDirectory()+" with prefix "+builder.getPrefix());
                if(builder.getDirectory() != null) save(builder.getDirectory(), builder.getPrefix(), shot, res, builder.getHtmlStructure(shot));
                if(builder.getTable() != null) {
                    builder.save2db(builder.getTable(), builder.transform2rows(res));
                }
            }catch (Exception exc){
                exc.printStackTrace();
                throw new RuntimeException(exc);
            }
        }
    }

    /**
     * Does the same work as the varargs form, but shots follow the set's iteration order and
     * exceptions propagate without wrapping.
     */
    public static void processShots(FrameworkHtmlTableBuilder builder, Set<Integer> shots) throws IOException, InterruptedException{
        builder.setProgress("processing shots "+shots);
        for(int shot: shots){
            String res = builder.computeHtml(shot);

            builder.setProgress("saving shot "+shot+" in "+builder.getDirectory()+" with prefix "+builder.getPrefix());
            if(builder.getDirectory() != null) save(builder.getDirectory(), builder.getPrefix(), shot, res, builder.getHtmlStructure(shot));
            if(builder.getTable() != null) {
                builder.save2db(builder.getTable(), builder.transform2rows(res));
            }
        }
    }

    /**
     * Created on the first `process` call with five threads and then shared by every builder.
     */
    private static ExecutorService es = null;

    /**
     * A failure inside `processShots` reaches the caller only through `Future.get`, as an
     * `ExecutionException` wrapping the `RuntimeException`.
     */
    public static Future<?> process(final FrameworkHtmlTableBuilder builder, final int ...shots){
        if(es == null) es = Executors.newFixedThreadPool(5);
        return es.submit(new Runnable(){
            public void run(){
                try{
                    processShots(builder, shots);
                }catch(Exception exc){
                    throw new RuntimeException(exc);
                }
            }
        });
    }

    public static Future<?> process(final FrameworkHtmlTableBuilder builder, final Set<Integer> shots){
        if(es == null) es = Executors.newFixedThreadPool(5);
        return es.submit(new Runnable(){
            public void run(){
                try{
                    processShots(builder, shots);
                }catch(Exception exc){
                    throw new RuntimeException(exc);
                }
            }
        });
    }

    /**
     * Throws by default, so a subclass whose `getTable` returns non-null must override this.
     */
    public void save2db(String table, String[][] rows){
        throw new UnsupportedOperationException("save2db");
    }

    /**
     * Returning null makes `processShots` skip writing files.
     */
    public String getDirectory(){
        return null;
    }

    public String getTable(){
        return null;
    }

    public String[][] transform2rows(String htmlRepresentation){
        return null;
    }
    
    public abstract CommonFunctors.HtmlTagFunctor getStructure();

    /**
     * Substitutes only `_pbar_shot_` and unrolls, without consolidation or evaluation; the markup
     * becomes the `_struct.html` companion file.
     */
    public String getHtmlStructure(int shot){
        CommonFunctors.HtmlTagFunctor f = getStructure();
        f = (CommonFunctors.HtmlTagFunctor)FUtils.substituteVariable("_pbar_shot_", new Integer(shot), f);
        f = (CommonFunctors.HtmlTagFunctor)FUtils.unrollEverything(f);
        return f.toHtml();
    }


    
    /**
     * Holds the single `busy` permit through preparation and evaluation, so each builder runs one
     * computation at a time and other callers block. Exceptions never escape: their text is
     * returned as if it were the result.
     */
    public String computeHtml(int shot) throws InterruptedException {
        busy.acquire();
        try{
            setProgress("Preparing and consolidating");
            CommonFunctors.HtmlTagFunctor f = getStructure();
            f = (CommonFunctors.HtmlTagFunctor)prepareFunctorAcc2Rec(f, shot);
            setProgress("Computing");
            return (String)f.evaluate();
        }catch (Exception exc){
            setProgress("Got Exception");
            return exc.toString();
        }finally{
            busy.release();
            setProgress("Rebuilding Finished");
        }
    }

    /**
     * Only a snapshot, since a computation can start or end right after the check.
     */
    public boolean isBusy(){
        return busy.availablePermits() == 0;
    }

    public abstract String getPrefix();
    
    /**
     * Moves existing output aside instead of overwriting it, appending the current time in the
     * `_MM_dd_yyyy_HH_mm_ss` pattern to each name that exists.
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
    

    public static void save(String dir, String what, int shot, String results, String structure) throws IOException {
    	save(dir, what, shot, results, structure, "html");
    }

    /**
     * A null dir or prefix writes nothing. With dir "out", what "tbl", shot 123 and ext "csv", the
     * files are "out/tbl_123.csv" and "out/tbl_123_struct.html"; a blank prefix gives
     * "out/123.csv". The structure file always ends in .html.
     */
    public static void save(String dir, String what, int shot, String results, String structure, String ext) throws IOException {
        if(dir == null || what == null) return;
    	File fdir = new File(dir);
        if(!fdir.exists()) fdir.mkdirs();
        if(!dir.endsWith("/")) dir = dir + "/";

        String fname = String.format("%s%s_%d.%s", dir, what, shot, ext);
        String sname = String.format("%s%s_%d_struct.html", dir, what, shot);

        if(what.trim().length() == 0){
            fname = String.format("%s%d.%s", dir, shot, ext);
            sname = String.format("%s%d_struct.html", dir, shot);
        }
     
        // Runs before the new files are opened, so earlier outputs for the shot survive under
        // timestamped names.
        archiveFiles(fname, sname);

        FileOutputStream fos = new FileOutputStream(fname);

        // `getBytes()` encodes with the platform default charset.
        fos.write(results.getBytes());
        fos.close();
        // A null structure writes only the results file.
        if(structure != null){
	        fos = new FileOutputStream(sname);
	        fos.write(structure.getBytes());
	        fos.close();
        }
    }

    /**
     * Maps a pbar shot to its recycler shot, or -1 when there is no mapping.
     */
    static int pts2rec(int pts){
        return findFA(pts, -1);
    }

    static int rec2pts(int rec){
        return findFA(-1, rec);
    }

    // Looks up the matching shot: pbar -> recycler when rec is -1, otherwise recycler -> pbar; -1 if none
    private static int findFA(int pts, int rec){
        ResultSet rs = null;
        try{
            if(rec == -1){
                rs = DbServer.Constants.BDBS.executeQuery("SELECT recycler_file_alias FROM finstrom.shot_mapping WHERE pbar_file_alias="+pts);
            }else{
                rs = DbServer.Constants.BDBS.executeQuery("SELECT pbar_file_alias FROM finstrom.shot_mapping WHERE recycler_file_alias="+rec);
            }

            // Only the first row is read; no row or any query error gives -1.
            if(rs.next()){
                return rs.getInt(1);
            }
        }catch (Exception ignore){
        }finally{
            try{
                if(rs != null) rs.close();
                rs = null;
            }catch(Exception ignore){
                rs = null;
            }
        }
        return -1;
    }
    
    /**
     * Returns the epoch milliseconds of the latest `PbarTransferShot` header for the shot. With no
     * match, `MAX` yields NULL, `getTimestamp` returns null, and the exception this causes is
     * caught, so the result is -1, as it is for any other error.
     */
    static long startOfTransfer(int pts){
        ResultSet rs = null;
        try{
            rs = DbServer.Constants.BDBS.executeQuery("SELECT MAX(start_time) FROM finstrom.save_header WHERE file_alias="+pts+" AND owner like \"PbarTransferShot\"");
            if(rs.next()){
                return rs.getTimestamp(1).getTime();
            }
        }catch (Exception ignore){
        }finally{
            try{
                if(rs != null) rs.close();
                rs = null;
            }catch(Exception ignore){
                rs = null;
            }
        }
        return -1;
    }

    /**
     * One permit with fairness, so blocked `computeHtml` callers proceed in arrival order.
     */
    final Semaphore busy = new Semaphore(1, true);

    protected Functor prepareFunctorAcc2Rec(Functor f, int shot) {

        f = FUtils.substituteVariable("_pbar_shot_", new Integer(shot), f);

        f = (Functor)FUtils.unrollEverything(f);
        // Temporary variables and shared caches are cleared after unrolling and before the final
        // substitutions and consolidation, so nothing from a previous shot is reused.
        clearTempVariables();
        CommonFunctors.clearClassInstances();
        VariableHash.clearCaches();

        // Is -1 when the shot has no recycler mapping, and that -1 is then substituted as-is.
        int recShot = pts2rec(shot);

        f = FUtils.substituteVariable("_pbar_shot_", new Integer(shot), f);
        f = FUtils.substituteVariable("_rec_shot_", new Integer(recShot), f);
        f = FUtils.substituteVariable("_pbar_shot_str", Integer.toString(shot), f);
        f = FUtils.substituteVariable("_rec_shot_str", Integer.toString(recShot), f);
    
        // The time hash is emptied immediately before `consolidate` so it is rebuilt for this
        // shot.
        SDADataGetter.clearTimeHash();
        SDAFUtils.consolidate(f);

        return f;
    }
}
