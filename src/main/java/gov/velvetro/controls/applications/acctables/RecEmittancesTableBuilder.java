/*
 * Builds an HTML emittance table for one or more shot numbers by evaluating a functor expression
 * tree. The constructor checks the store type and builds the tree once, as a template that holds
 * placeholder variables. run() then walks the sorted shot set. For each shot it substitutes
 * shot-specific values into the template, consolidates and evaluates the tree through SDAFUtils,
 * and writes two HTML files: the evaluated result and the template itself. ShuffleIn is a functor
 * used inside the template to interleave two data series into one list. Instances come only from
 * the startBuildingTable factories, and results and done mean something only after run() or test()
 * returns.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The inherited store and progress, and the helper methods htmlTag, eHtmlTag, multVec, vecSum,
 * matSum and curDateFunctor, come from TableBuilder and are used throughout without being declared
 * here.
 */
public class RecEmittancesTableBuilder extends TableBuilder {
  
  /**
   * The template tree, built once per instance. run() derives a per-shot tree from it through
   * FUtils.substituteVariable, while the structure file written for every shot renders this
   * unsubstituted template.
   */
  private HtmlTagFunctor tableStructure;
  /**
   * Shot numbers still to be processed, sorted ascending with duplicates dropped by the TreeSet;
   * run() removes each one as it takes it, so a completed run leaves the set empty.
   */
  private SortedSet<Integer> stores;
  /**
   * Output directory; getFName appends the platform separator to this field in place when it is
   * missing.
   */
  private String  directory;
  /**
   * Either "PbarTransferShot" or "RecyclerShot", enforced by both constructors; it decides how
   * run() maps a store number to the two shot placeholders, and it is part of every output file
   * name.
   */
  private String  storeType;
  
  /**
   * Builder for a list of shots given as text; the inherited store starts at 0 and is set per shot
   * inside run().
   */
  private RecEmittancesTableBuilder(String storeType, String storestr, String dir) {
     super(0);
     stores = new TreeSet<Integer>();
     directory  = null;
     this.storeType = null;
     directory = dir;
     // The type is checked before createTableStructure runs, so an invalid type throws a
     // RuntimeException and no template is built.
     if (!"PbarTransferShot".equals(storeType)
       && !"RecyclerShot".equals(storeType)) throw new RuntimeException("Wrong store type: "+storeType);
     this.storeType = storeType;
     tableStructure = createTableStructure();
     // Tokens may be separated by commas, spaces, semicolons or tabs; for example "5516,
     // 5517;5516" yields the set {5516, 5517}.
     StringTokenizer st = new StringTokenizer(storestr, ", ;\t");
     while (st.hasMoreTokens()) {
       try {
         // A token that is not an integer makes the Integer constructor throw
         // NumberFormatException, which the catch swallows, so "5516,abc" keeps only 5516. An
         // empty or all-invalid string leaves the set empty, and run() then writes no files.
         Integer shot = new Integer(st.nextToken());
         stores.add(shot);
       } catch(Exception exc) {/* continue silently*/}
     }
   }
  
  /**
   * Builder for a single shot, which is also passed to the superclass as the initial store.
   */
  private RecEmittancesTableBuilder(String storeType, int store, String dir) {
       super(store);
     stores = new TreeSet<Integer>();
     directory  = null;
     this.storeType = null;
     directory = dir;
     // The shot is added before the type check, but a bad type still throws, so no instance is
     // returned in that case.
     this.stores.add(new Integer(store));
     if (!"PbarTransferShot".equals(storeType)
       && !"RecyclerShot".equals(storeType)) throw new RuntimeException("Wrong store type: "+storeType);
     this.storeType = storeType;
     tableStructure = createTableStructure();
  }

  /**
   * Renders the unsubstituted template as HTML; run() writes this text to the _struct.html file of
   * every shot.
   */
  public String getHtmlStructure() {
    return tableStructure.toHtml();
  }
  
  /**
   * Text form of the template, used by toString.
   */
  public String getStructure() {
    return tableStructure.toString();
  }
  
  /**
   * Describes the builder for logging: the current store, the template, the progress and the
   * directory, with results appended only once done is set.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("RecEmittancesTableBuilder, suppose to build ");
    sb.append(" for store ").append(store).append("\n");
    sb.append("Expression structure is:\n").append(getStructure()).append("\n");
    sb.append("Now: ").append(progress).append("\n");
    sb.append("Output file suppose to be created in directory ").append(directory).append("\n");
    if (done) {
      sb.append("results are \n").append(results);
    }
    return sb.toString();
  }  
  
  /**
   * Returns the evaluated result of the most recently processed shot, or null before run() or
   * test() has evaluated anything.
   */
  public  Object getResults() {
    return results;
  }
  
  /**
   * Passed as the set-selection argument of every sdaData call, both in the template and in
   * test().
   */
  final static Integer allSets = new Integer(-1);
  /**
   * Overwritten for each shot in run(), so after a run over several shots it holds only the last
   * shot's result.
   */
  private Object  results = null;
  /**
   * Set at the end of run() or test(); once true, run() skips all work and only reports progress
   * again.
   */
  private boolean done    = false;
  
  public boolean isDone() {
    return done;
  }

  /**
   * Returns the output path without an extension. For example, directory "out", store type
   * "PbarTransferShot" and store 5516 give "out" plus the separator plus
   * "emitt_acc2rec_PbarTransferShot_5516", and run() then adds ".html" or "_struct.html". The path
   * uses the inherited store, so it reflects the shot that run() set last.
   */
  public String getFName() {
    String sep = java.io.File.separator;
    // Because the field itself is changed, the separator is added at most once across repeated
    // calls.
    if (!directory.endsWith(sep)) directory+=sep;
    File f = new File(directory);
    // Creates any missing parent directories; if that fails, the later FileOutputStream throws and
    // run() prints the stack trace.
    if (!f.exists()) f.mkdirs();
    String fileName = "emitt_acc2rec_"+storeType+"_";
    fileName+=store;
    fileName = directory+fileName;
    return fileName;
  }
  
  /**
   * Processes each pending shot in ascending order: reset the inherited state, map the store to
   * shot numbers, substitute, consolidate, evaluate, then write two files. A failure while writing
   * files is printed and the loop moves on to the next shot. An exception from substitution,
   * consolidation or evaluation is outside the try, so it leaves run() without setting done.
   */
  public void run() {
    long start = System.currentTimeMillis();
    // Only a run that starts before done is set does any work; later calls only update the
    // progress.
    if (!done) {
      Iterator<Integer> shots = stores.iterator();
      while (shots.hasNext()) {
        // Both inherited reset calls run before each shot and before the store is changed, so each
        // evaluation starts from the state they leave.
        clearVariables();
        clearInstances();
        // Sets the inherited store, which getFName and the progress messages read, then removes
        // the shot through the iterator, the way a TreeSet allows removal during iteration.
        store = shots.next().intValue();
        shots.remove();
        setProgress("0% just started "+store);
        Integer pShot = null;
        Integer prShot = null;
        // Maps the store to the two shot numbers. For RecyclerShot, store 5516 gives pbar shot
        // -5516 and rec shot 5516; for PbarTransferShot, it gives pbar shot 5516 and rec shot
        // -1005516.
        if (storeType.equals("RecyclerShot")) {
          pShot = new Integer(-store);
          prShot = new Integer(store);
        } else {
          pShot = new Integer(store);
          prShot = new Integer(-store-1000000);
        }
        Functor thisTableStructure = tableStructure; 
        thisTableStructure = FUtils.substituteVariable("_shot_type_", storeType, thisTableStructure);
        // The string placeholders are replaced only for a positive shot, so with RecyclerShot the
        // heading placeholder _pbar_shot_str is left unreplaced.
        if (pShot.intValue()>0) thisTableStructure = FUtils.substituteVariable("_pbar_shot_str", pShot.toString(), thisTableStructure);
        if (prShot.intValue()>0) thisTableStructure = FUtils.substituteVariable("_rec_shot_str", prShot.toString(), thisTableStructure);
        // The numeric placeholders are always replaced, negative values included, and each result
        // of substituteVariable feeds the next call.
        thisTableStructure = FUtils.substituteVariable("_pbar_shot_", pShot, thisTableStructure);
        thisTableStructure = FUtils.substituteVariable("_rec_shot_", prShot, thisTableStructure);
        setProgress("1% expression prepared, consolidating SDA variables");
        // Consolidation runs on the fully substituted tree and before evaluate, so it sees the
        // final shot numbers and store type.
        SDAFUtils.consolidate(thisTableStructure);
        setProgress("5% SDA variables consolidated, computing OSDA Physics expressions");
        results = thisTableStructure.evaluate();
        setProgress("99% writing output files to "+directory+" for "+store);
        // The suffix holds month, day, year, hour, minute and second; now is taken once, so both
        // renamed files of one shot share the same suffix.
        SimpleDateFormat sdfxx = 
         new SimpleDateFormat("_MM_dd_yyyy_HH_mm_ss");
        Date now = new Date();
        try {
          String fileName = getFName();
          // Both names share the stem from getFName, so one shot produces stem.html and
          // stem_struct.html side by side.
          String structureFName = fileName+"_struct.html";
          fileName+=".html";
          File f = new File(fileName);
          // An existing file of the same name is moved aside to the timestamped name before the
          // new one is written; the boolean from renameTo is not checked.
          if (f.exists()) f.renameTo(new File(fileName+sdfxx.format(now)));
          FileOutputStream fos = new FileOutputStream(fileName);
          // Uses the platform default charset; a null result throws NullPointerException here,
          // which the catch prints, and the structure file is then not written for that shot.
          fos.write(results.toString().getBytes());
          fos.close();
          f = new File(structureFName);
          if (f.exists()) f.renameTo(new File(structureFName+sdfxx.format(now)));
          fos = new FileOutputStream(structureFName);
          // Writes the unsubstituted template, so the structure file has the same content for
          // every shot.
          fos.write(getHtmlStructure().getBytes());
          fos.close();        
        } catch (Exception exc) {
          exc.printStackTrace();
        }
        
      }
    }
    // Set even when the shot set was empty, so calling run() again does nothing.
    done=true;
    // Elapsed time is in whole seconds by integer division; for example, 2500 ms reports 2.
    setProgress("100% done "+(System.currentTimeMillis()-start)/1000);
  }

  /**
   * Evaluates a fixed paragraph of two sdaData reads with hard-coded shot numbers instead of the
   * template, prints the result to standard output and marks the builder done; no files are
   * written.
   */
  public void test() {
      long start = System.currentTimeMillis();
      clearVariables();
      clearInstances();
      setProgress("0% just started "+store);
      Integer pShot = null;
      Integer prShot = null;
      if (storeType.equals("RecyclerShot")) {
        pShot = new Integer(-store);
        prShot = new Integer(store);
      } else {
        pShot = new Integer(store);
        prShot = new Integer(-store-1000000);
      }
      Functor thisTableStructure = htmlTag("p", 
                                           new Object[]{
                                           SDAFUtils.sdaData("PbarTransferShot", new Integer(4235), SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), allSets, "R:FWVEMI"),
                                           "\n<br/>",
                                           SDAFUtils.sdaData("ColliderShot", new Integer(4835), SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), allSets, "R:FWVEMI")
                                           
                                           }
                                           
                                           );
      setProgress("1% expression prepared, consolidating SDA variables");
      SDAFUtils.consolidate(thisTableStructure);
      setProgress("5% SDA variables consolidated, computing OSDA Physics expressions");
      results = thisTableStructure.evaluate();
      System.out.println(results);
      done=true;
      setProgress("100% done "+(System.currentTimeMillis()-start)/1000);
  }


  /**
   * Functor over two series that returns their values interleaved, with the first argument's
   * element first, as a list of Doubles and strings.
   */
  private static class ShuffleIn extends AbstractFunctor {
    
    /**
     * Arguments are stored in order: index 0 supplies the even output positions and index 1 the
     * odd ones.
     */
    ShuffleIn(final Functor f1, final Object f2) {
      super("ShuffleIn", new LinkedList());
      addArgument(f1);
      addArgument(f2);
    }
    
    
    /**
     * Example: first [1, 2] and second [3, NaN] give [1.0, 3.0, 2.0, s], where s is the second
     * argument's string form at index 1, or "undef" if that is missing. If neither argument yields
     * a numeric array, the result is an empty list.
     */
    public Object evaluate() {
      Object o1 = FUtils.evaluateArgument(getArgument(0));      
      Object o2 = FUtils.evaluateArgument(getArgument(1));
      double[] d1 = getArr(o1);
      double[] d2 = getArr(o2);
      // When both series are numeric but of different lengths, the shorter is padded to the longer
      // with negative infinity. Padding is not NaN, so padded slots appear as -Infinity Doubles
      // rather than falling back to strings. For lengths 3 and 1, the output has 6 entries, with
      // the second series giving -Infinity at positions 3 and 5.
      if ((d1!=null)&&(d2!=null)&&(d1.length!=d2.length)) {
        double[] padded = new double[Math.max(d1.length, d2.length)];
        Arrays.fill(padded, Double.NEGATIVE_INFINITY);
        if (d1.length<d2.length) {
          System.arraycopy(d1, 0, padded, 0, d1.length);
          d1 = padded;
        } else {
          System.arraycopy(d2, 0, padded, 0, d2.length);
          d2 = padded;
        }
      }
      double[][]  d = null;
      int l = 2;
      double cnt = 0D;
      if (d1!=null) cnt = (double)d1.length;
      else if (d2!=null) cnt = (double)d2.length;
      // l is two more than twice the series length, and the loop stops at l - 2, so the output
      // holds exactly one entry per element of each series.
      l = 2+2*(int)cnt;
      cnt = 1./cnt;
      // String forms are read only where a value is NaN; a null or too-short string array raises
      // an exception that the loop turns into "undef".
      String[][] s = new String[][]{getStrArr(o1), getStrArr(o2)};
      
      if ((d1!=null)&&(d2!=null)) {
        d=new double[][]{d1,d2};
      } else {
        // If only one series is numeric, the other side reads from a NaN-filled array one longer
        // than the count, so all of its positions go to the string fallback. For example, first
        // [5, 6] with a non-numeric second gives [5.0, s0, 6.0, s1] from the second argument's
        // strings.
        double[] d0 = new double[l/2];
        Arrays.fill(d0, Double.NaN);
        d = new double[][]{d0,d0,d0};
        if (d1!=null) d[0] = d1;
        if (d2!=null) d[1] = d2;        
      }
      // interleave values of both arguments; NaN entries fall back to their string form
      List<Comparable> res = new ArrayList<Comparable>(l); 
      for (int i=0; i<l-2; i++) {
        // Even i reads the first series and odd i the second, both at index i/2.
        if (!Double.isNaN(d[i%2][i/2])) {
          res.add(new Double(d[i%2][i/2]));
        } else {
          try {
            res.add(s[i%2][i/2]);
          } catch (Exception exc) {
            res.add("undef");
          }
        }
      }
      return res;  
    }
  }
  
  /**
   * Public factory that lets the template nest a ShuffleIn among the inherited helper calls.
   */
  public static Functor shuffleIn(Functor f1, Functor f2) {
    return new ShuffleIn(f1, f2);
  }
  
  
  /**
   * Spacer paragraph placed between the headings and the table.
   */
  private HtmlTagFunctor headerLine() {
    return htmlTag("p", "&nbsp;");
  }
  
  /**
   * Builds the template: an html body with two headings, a spacer, a bordered table whose rows
   * each pair a label cell with an expression cell, and a generation-date paragraph. _shot_type_,
   * _pbar_shot_, _rec_shot_ and _pbar_shot_str stay symbolic until run() substitutes them.
   * Accumulator transverse rows scale their reads by the core beta-gamma constant, the Recycler
   * flying wire rows combine two reads through shuffleIn, each MI 8 transverse row scales eight
   * reads joined by vecSum by 0.125, and the MI 8 longitudinal row scales a matSum over AE from 1
   * to 4 by 0.25.
   */
  private HtmlTagFunctor createTableStructure() {
    return  
     htmlTag("html", 
        htmlTag("body",
                new String[] {"style", "color:navy;font-size:16;font-weight:bold"},
                new Object[] {
                              htmlTag("h2", "Accumulator to Recycler Transfer Emittances Table "),
                              htmlTag("h2", new Object[] {"PbarTransferShot ", "_pbar_shot_str" }),
                              headerLine(),                              
        htmlTag("table", new String[]{"border", "1"},new Object[] {
                         htmlTag("tr", new Object[] {
                          htmlTag("td", "Stages\\Sets"),
                          eHtmlTag("td", x(new Object[] {}, SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", 
                                                                                        SDAFUtils.sdaCase("PbarTransferShot",  "Unstack Pbars for RR"), 
                                                                                        allSets, "A:IBEAM1")), 1)
                         }),
                         htmlTag("tr", new Object[] {
                          htmlTag("td", "Acc. Vertical"),
                          eHtmlTag("td",  multVec(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), 
                                                SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", 
                                                                  SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                  allSets, "A:EMT3VN")), 1)
                         }),                             
                         htmlTag("tr", new Object[] {
                          htmlTag("td", "Acc. Horizontal"),
                          eHtmlTag("td", multVec(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), 
                                                 SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", 
                                                                   SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                   allSets, "A:EMT3HN")), 1)
                         }),                             
                         htmlTag("tr", new Object[] {
                          htmlTag("td", "Acc. Longitudinal"),
                          eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", 
                                                         SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                         allSets, "A:LE4"), 1)
                         }),                             

                         htmlTag("tr", new Object[] {
                          htmlTag("td", "Rec. Vertical<br/><font color='green'> Flying Wire</font>"),
                          eHtmlTag("td", shuffleIn(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", 
                                                         SDAFUtils.sdaCase("RecyclerShot",  "Pbar Transfer Shot from MI to RR"), 
                                                         allSets, "R:EMVANM"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", 
                                                                                                 SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                 allSets,"R:FWVEMI", new Integer(36))), 2)
                         }),                             
                        htmlTag("tr", new Object[] {
                         htmlTag("td", "Rec. Horizontal<br/><font color='green'>Flying Wire</font>"),
                         eHtmlTag("td", shuffleIn(SDAFUtils.sdaData("_shot_type_", "_rec_shot_", 
                                                                    SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), 
                                                                    allSets, "R:EMHANM"), SDAFUtils.sdaData("_shot_type_", "_pbar_shot_", 
                                                                                                            SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                            allSets, "R:FWHEMI", new Integer(36))), 2)
                        }),                             
                        htmlTag("tr", new Object[] {
                         htmlTag("td", "Rec. Longitudinal"),
                         eHtmlTag("td", SDAFUtils.sdaData("_shot_type_", "_rec_shot_", 
                                                        SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), 
                                                        allSets, "R:LNGEMT", zero), 1)
                        }),

                        
                        htmlTag("tr", new Object[] {
                         htmlTag("td", "MI 8 Vertical"),
                         eHtmlTag("td", multVec(0.125, vecSum(vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                              SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                            allSets, "I:WVEA02", new Integer(180)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                     SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                     allSets, "I:WVEA02", new Integer(181))), vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                                       SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                                       allSets, "I:WVEA02", new Integer(182)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                                                                                                SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                                                                                                allSets, "I:WVEA02", new Integer(183)))),
                                                                  vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                  SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                  allSets, "I:WVEA04", new Integer(252)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                           SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                           allSets, "I:WVEA04", new Integer(253))), 
                                                                         vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                  SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                  allSets, "I:WVEA04", new Integer(254)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                           SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                           allSets, "I:WVEA04", new Integer(255)))))), 1)
                        }),
                        htmlTag("tr", new Object[] {
                         htmlTag("td", "MI 8 Horizontal"),
                         eHtmlTag("td", multVec(0.125, vecSum(vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                              SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                            allSets, "I:WHEA02", new Integer(180)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                     SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                     allSets, "I:WHEA02", new Integer(181))), vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                                       SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                                       allSets, "I:WHEA02", new Integer(182)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                                                                                                SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                                                                                                allSets, "I:WHEA02", new Integer(183)))),
                                                                  vecSum(vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                  SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                  allSets, "I:WHEA04", new Integer(252)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                           SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                           allSets, "I:WHEA04", new Integer(253))), 
                                                                         vecSum(SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                  SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                  allSets, "I:WHEA04", new Integer(254)),SDAFUtils.sdaData("_shot_type_", "_pbar_shot_",
                                                                                                                                                           SDAFUtils.sdaCase("PbarTransferShot", "Transfer Pbars from Accum to MI for RR"), 
                                                                                                                                                           allSets, "I:WHEA04", new Integer(255)))))), 1)
                        }),
                        htmlTag("tr", new Object[] {
                         htmlTag("td", "MI 8 Longitudinal"),
                         eHtmlTag("td", multVec(0.25, matSum(FUtils.forLoop("AE", 1, 4,
                                                                          SDAFUtils.sdaData("_shot_type_", "_rec_shot_", 
                                                                                            SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from MI to RR"), 
                                                                                            allSets, "I:SBD00E", "AE")))), 1)
                        })
        }),
                       htmlTag("p", new Object[] {"Generated on ",  curDateFunctor()})                      
       }
     ));    
    
  }
  
  /**
   * Factory for several shots written in one string, using the constructor's separators; the
   * builder processes nothing until run() is called.
   */
  public static RecEmittancesTableBuilder startBuildingTable(String storeType, String store, String directory) {
    return new RecEmittancesTableBuilder(storeType, store, directory);
  }
  
  /**
   * Factory for a single shot.
   */
  public static RecEmittancesTableBuilder startBuildingTable(String storeType, int store, String directory) {
    return new RecEmittancesTableBuilder(storeType, store, directory);
  }
  
  /**
   * Builds and runs a table for one PbarTransferShot store on the calling thread, then exits the
   * JVM with status 0.
   */
  public static void main(String[] argv) {
    RecEmittancesTableBuilder builder = startBuildingTable("PbarTransferShot", 5516, "/home/someuser/emitt_acc2rec");
    builder.run();
    System.exit(0);
  }
  
  
}
