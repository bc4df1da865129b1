/*
 * Builds an HTML shot-summary table of proton and pbar intensities and stage-to-stage efficiencies
 * for one or more stores, and writes it to files. The constructor assembles one expression tree of
 * functors, made of HTML tags around SDA data lookups, that still holds placeholder names such as
 * "_shot_". The row builders fill and reuse per-row caches of sub-expressions, so one intensity
 * expression can feed several cells. run() takes each store in turn: it substitutes that store's
 * numbers into the placeholders, consolidates the SDA lookups, evaluates the tree and writes the
 * result and the structure to disk.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.daq.oac.clients.sbdcal.Sbdcal;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Table builder for the FBI/SBD intensities report; callers get instances only through the
 * startBuildingTable factories and then call run(), which uses the state the constructor prepared.
 */
public class FBIIntensitiesTableBuilder extends TableBuilder  {

   /**
    * Expression template built once by createTableStructure; run() substitutes each store's
    * numbers into it, and getHtmlStructure/getStructure render the template itself.
    */
   private TableBuilder.HtmlTagFunctor tableStructure;
   /**
    * Store numbers still waiting to be processed, kept in ascending order by the TreeSet; run()
    * removes each one as it takes it, so the set is empty once a run has finished.
    */
   private SortedSet    stores = new TreeSet();
   /**
    * Output directory; getFName appends a separator to this field the first time it builds a file
    * name.
    */
   private String        directory = null;

   /**
    * Parses a list of store numbers. It passes 0 to the superclass, so the inherited store stays 0
    * until run() assigns each parsed value.
    */
   private FBIIntensitiesTableBuilder(String storestr, String dir) {
       super(0);

       directory      = dir;
       tableStructure = createTableStructure();
       // Tokens are split on comma, space, semicolon or tab, so "4822, 4830;4841" gives three
       // stores.
       StringTokenizer st = new StringTokenizer(storestr,", ;\t");

       while (st.hasMoreTokens()) {
          // A token that is not an integer throws inside the Integer constructor and is dropped
          // without a message; "4822,abc" yields the single store 4822, and an input with no valid
          // numbers leaves the set empty so run() writes nothing.
          try {
             Integer storeNum = new Integer(st.nextToken());
             stores.add(storeNum);
          }
          catch (Exception exc) {

          }
       }
   }

   /**
    * Single-store form: the store goes to the superclass and into the set, so run() processes
    * exactly that store.
    */
   private FBIIntensitiesTableBuilder(int store, String dir) {
       super(store);
       directory = dir;

       stores.add(new Integer(store));
       tableStructure = createTableStructure();
   }

   /**
    * Renders the unsubstituted template as HTML; run() writes this next to each result as the
    * "_struct.html" file.
    */
   public String getHtmlStructure() {
       return tableStructure.toHtml();
   }

   /**
    * Plain-text form of the same template, used by toString.
    */
   public String getStructure() {
       return tableStructure.toString();
   }

   /**
    * Diagnostic dump of the current store, the expression structure, progress text and output
    * directory; results are included only after run() has set done.
    */
   public String toString() {
       StringBuffer sb = new StringBuffer("EmittanceTableBuilder, suppose to build ");
       sb.append(" for store ").append(store).append("\n");
       sb.append("Expression structure is:\n").append(getStructure()).append("\n");
       sb.append("Now: ").append(progress).append("\n");
       sb.append("Output file suppose to be created in directory ").append(directory).append("\n");
       if (done) sb.append("results are \n").append(results);
       return sb.toString();
   }

   public Object getResults() {
       return results;
   }

   /**
    * Result of the last evaluated store only; with several stores each evaluation replaces the
    * previous one, so after run() this holds the final store's output.
    */
   private Object results = null;
   /**
    * Set by run() whether or not any store was processed; once true, another call to run() skips
    * all work.
    */
   private boolean done = false;

   public boolean isDone() {
       return done;
   }
   /**
    * Builds the output base path for the current store, e.g. directory "/data" and store 4822 give
    * "/data/intensity_4822"; callers append ".html" or "_struct.html".
    */
   public String getFName() {
      String sep = File.separator;
      // Changes the field itself, so the separator is added only once and later calls reuse the
      // corrected directory.
      if (!directory.endsWith(sep)) directory += sep;
      File f = new File(directory);
      // Creates missing parent directories before any file is opened; the boolean result of mkdirs
      // is not checked, so a failure shows up later as an exception from FileOutputStream.
      if (!f.exists()) {
         f.mkdirs();
      }
      String fileName = "intensity_";
      fileName += store;
      fileName = directory + fileName;
      return fileName;
   }

   /**
    * Returns false when either array is null. Otherwise it compares with compareTo at each index
    * below expected.length - 1 and returns false at the first nonzero result; for arrays of length
    * 3 it checks indices 0 and 1. An actual array shorter than that range throws
    * ArrayIndexOutOfBoundsException.
    */
   public boolean cmp(Comparable[] expected, Comparable[] actual) {
      if (expected == null || actual == null) return false;
      for (int i = 0; i < expected.length - 1; i++) {
        if (expected[i].compareTo(actual[i]) != 0) return false;
      }
      return true;
   }
   /**
    * Processes every queued store, reporting progress through setProgress, and always ends by
    * setting done and reporting the elapsed time.
    */
   public void run() {
      long start = System.currentTimeMillis();
      // Guard that makes run() a one-shot operation for each builder instance.
      if (!done) {
         Iterator shots = stores.iterator();
         while (shots.hasNext()) {
            // The inherited variables and instances are cleared before each store, so values a
            // functor stored with putVariable for one store are not seen by the next.
            clearVariables();
            clearInstances();
            // The store is removed from the set through the iterator itself, which is the only
            // removal allowed while iterating a TreeSet without a ConcurrentModificationException.
            store = ((Integer) shots.next()).intValue();
            shots.remove();
            setProgress("0% just started " + store);

            // Starts from the template; each substitution below produces the expression evaluated
            // for this store only.
            Functor thisTableStructure = tableStructure;
            // Placeholder values for store 4822: "_shot_" becomes 4822, "_minus_shot_" becomes
            // -4822, "_rec_shot_" becomes -4822 - 1000000 = -1004822, and "_shotString_" becomes
            // the text "4822" shown in the header.
            thisTableStructure         = FUtils.substituteVariable("_shot_", new Integer(store), thisTableStructure);
            thisTableStructure         = FUtils.substituteVariable("_minus_shot_", new Integer(-store), thisTableStructure);
            thisTableStructure         = FUtils.substituteVariable("_rec_shot_", new Integer(-store - 1000000), thisTableStructure);
            thisTableStructure         = FUtils.substituteVariable("_shotString_", Integer.toString(store), thisTableStructure);

            setProgress("1% expression prepared, consolidating SDA variables");
            // Must run after substitution, because the SDA lookups only carry real shot keys once
            // the placeholders are replaced; evaluation follows only after this step.
            SDAFUtils.consolidate(thisTableStructure);
            setProgress("5% SDA variables consolidated, computing OSDA Physics expressions");

            // Evaluates the whole HTML tree for this store; the result's toString is what gets
            // written as the table page.
            results = thisTableStructure.evaluate();

            setProgress("99% writing output files to " + directory + " for " + store);

            // Pattern for the suffix appended to earlier output files, built once for each store
            // so the table file and the structure file get the same suffix.
            SimpleDateFormat sdfxx = new SimpleDateFormat("_MM_dd_yyyy_HH_mm_ss");
            Date now = new Date();

            try {
              // Side effect: getFName may create the directory and extend the directory field.
              String fileName = getFName();
              String structureFName = fileName + "_struct.html";
              fileName += ".html";
                     File f     = new File(fileName);
              // An existing file is renamed with the time suffix instead of overwritten;
              // renameTo's result is ignored, so if the rename fails the FileOutputStream below
              // overwrites the old file.
              if (f.exists()) {
                 f.renameTo(new File(fileName + sdfxx.format(now)));
              }
              FileOutputStream fos = new FileOutputStream(fileName);
              fos.write(results.toString().getBytes());
              fos.close();

              f = new File(structureFName);
              if (f.exists()) {
                 f.renameTo(new File(structureFName + sdfxx.format(now)));
              }
              fos = new FileOutputStream(structureFName);
              fos.write(getHtmlStructure().getBytes());
              fos.close();
            }
            catch (Exception exc) {exc.printStackTrace();}
         }
      } // if not done
      // Set after the loop even when the set was empty or writing failed, so isDone reports only
      // that run() has finished.
      done = true;
      // Elapsed time in whole seconds by integer division, e.g. 2500 ms reports 2.
      setProgress("100% done " + (System.currentTimeMillis() - start)/1000L);

   }


   /**
    * Functor that looks up the calibration coefficients for the shot given as its single argument;
    * the "_shot_" placeholder in that argument is replaced with the store number by run().
    */
   private class CoeffFunctor extends  AbstractFunctor {
        CoeffFunctor() {
                super("CoeffFunctor ",new LinkedList());
                addArgument("_shot_");

            }
            /**
             * Returns null for a missing or non-numeric shot. Otherwise it calls
             * Sbdcal.computeCoefficients and, as a side effect, publishes elements 0, 1 and 2 as
             * builder variables, so later lookups by those names see this shot's values.
             */
            public Object evaluate() {

                Object o = FUtils.evaluateArgument(getArgument(0));
                if (o == null || !(o instanceof Number)) return null;
                double[] vals = Sbdcal.computeCoefficients(((Number) o).intValue());
                // Variables go on the enclosing builder, which is why this is an inner class;
                // run() clears them before the next store.
                FBIIntensitiesTableBuilder.this.putVariable("sbd2dcct", new Double(vals[0]));
                FBIIntensitiesTableBuilder.this.putVariable("psdb2fbi", new Double(vals[1]));
                FBIIntensitiesTableBuilder.this.putVariable("asdb2fbi", new Double(vals[2]));
                return vals;
            }
   }

   /**
    * Functor that picks one of its arguments by an index taken from its first argument.
    */
   private class IdxFunctor extends AbstractFunctor {
       IdxFunctor() {
               super("IdxFunctor ", new LinkedList());
       }
       /**
        * All arguments are evaluated first, then argument 0 is read as the index and the argument
        * at position 1 + index is returned; a null or non-numeric index gives null.
        */
       public Object evaluate() {
               FUtils.evaluateArguments(getArguments());
               Object o = getArgument(0);
               if (o == null || !(o instanceof Number)) return null;
               return getArgument(1 + ((Number) o).intValue());
       }
   }

   /**
    * Builds the expression for one coefficient: an IdxFunctor whose arguments are the index and
    * then a CoeffFunctor, wrapped by tempVariable under the given name.
    */
   private Functor coeff(int idx, String vname) {
       Functor f = new CoeffFunctor();
       Functor i =  new IdxFunctor();
       i.addArgument(new Integer(idx));
       i.addArgument(f);
       return tempVariable(vname, i);
   }

   /**
    * Coefficient 0 as a named temporary; the two methods below pass indices 1 and 2 the same way.
    */
   private Functor sbd2dcct() {
       return coeff(0, "sbd2dcct");
   }
   private Functor psbd2fbi() {
       return coeff(1, "psbd2fbi");
   }
   private Functor asbd2fbi() {
       return coeff(2, "asbd2fbi");
   }

   /**
    * Per-instance caches of SBD-based row expressions, indexed by the same row numbers as names
    * and allocated on first use with 14 slots.
    */
   private Functor[] _sbdPInt = null;
   private Functor[] _sbdPbarInt = null;
   private Functor[] _sbdAccInt = null;
   private Functor[] _sbdRecInt = null;
   private Functor[] _sbdsbdCommonPbarInt = null;

  /**
   * Returns the cached SBD proton-intensity expression for a row, building it on first request.
   * Rows with no case and rows past 13 return the string "undefined", which appears as text in the
   * cell.
   */
  private Object sbdPInt(int row) {
       if (_sbdPInt == null)  {
           _sbdPInt = new Functor[14];
           Arrays.fill(_sbdPInt, null);
       }

       // A row whose entry is already built skips the switch, so each expression is built once per
       // builder and shared by every cell that refers to it.
       if (row < _sbdPInt.length && _sbdPInt[row] == null) {
           switch (row) {
               // Row 4 sums the "T:SBDPIS" data over transfers 1 to 36, with the loop variable
               // "transfer" used as the data argument.
               case 4: _sbdPInt[row] =
                       FUtils.add(FUtils.forLoop("transfer", 1, 36,
                                   SDAFUtils.sdaData("ColliderShot", "_shot_",
                                           SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                                           "transfer", "T:SBDPIS", "transfer", "transfer")));
                       break;
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               // Rows 5 to 11 use the stage named in names[row] with the lastSet argument, so the
               // case label and the row label always match.
               case 11: _sbdPInt[row] =
                       FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                       SDAFUtils.sdaCase("ColliderShot", names[row]),
                                       lastSet, "T:SBDPIS", zero));
                       break;
               case 12: _sbdPInt[row] =
                       FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                       SDAFUtils.sdaCase("ColliderShot", "HEP"),
                                       one, "T:SBDPIS", zero));
                       break;
               case 13: _sbdPInt[row] =
                       FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                       SDAFUtils.sdaCase("ColliderShot", "HEP"),
                                       lastSet, "T:SBDPIS", zero));
                       break;
           }
       }

       // Rows 0 to 3 and any unhandled row fall through to "undefined", because nothing is stored
       // for them.
       if (row < _sbdPInt.length && _sbdPInt[row] != null) return _sbdPInt[row];

       return "undefined";
  }

   /**
    * Returns the SBD-based accumulator pbar expression for a row. Row 4 returns "." without
    * caching, and row 3 and any row without a case return the empty cache slot, which is null.
    */
   private Object sbdAccInt(int row) {
       if (_sbdAccInt == null) {
           _sbdAccInt = new Functor[14];
           Arrays.fill(_sbdAccInt, null);
       }

       if (row < _sbdAccInt.length && _sbdAccInt[row] == null) {
           switch (row) {

               // Row 3 is left unbuilt on purpose by this switch; the method then returns the null
               // slot.
               case 3: break;
               // Returning "." here skips caching, but the call builds nothing, so calling it
               // again costs nothing.
               case 4: return ".";
               case 5:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               // Rows 5 and 7 to 13 weight the per-bunch SBD pbar data from sbdCommonPbarInt by
               // the accumulator bunch weights.
               case 13: _sbdAccInt[row] =
                        weightedSum(accBunches(),
                                     sbdCommonPbarInt(row));
                        break;
               // Row 6 depends on the shot: for shots at or above 3954 it weights, by transfer,
               // the difference of "T:SBDAIS" and "T:SBASUM" for transfers 1 to 9; below that it
               // weights the lastSet bunch data of the "Inject Pbars" stage by bunch.
               case 6: _sbdAccInt[row] = FUtils.selector(FUtils.ge("_shot_",
                                                                     new Double(3954.)),
                                    weightedSum(accTransfers(),
                                                FUtils.forLoop("transfer", 1, 9,
                                    FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                     SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                                                                 "transfer", "T:SBDAIS", zero),
                                               SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                     SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                                                                 "transfer", "T:SBASUM", zero)))),
                                    weightedSum(accBunches(),
                                                SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                        SDAFUtils.sdaCase("ColliderShot", names[row]),
                                                        lastSet, "T:SBDAIS", one, nBunches)));
                       break;
           }
       }

       // Only the upper bound is checked, so a negative row would throw
       // ArrayIndexOutOfBoundsException in the lookup above.
       if (row >= _sbdAccInt.length) return "undefined";

       return _sbdAccInt[row];
   }

    /**
     * Same layout as sbdAccInt, except the weights are recycler bunches and transfers; a row with
     * no case, such as row 3, returns null.
     */
    private Object sbdRecInt(int row) {
       if (_sbdRecInt == null) {
           _sbdRecInt = new Functor[14];
           Arrays.fill(_sbdRecInt, null);
       }

       if (row < _sbdRecInt.length && _sbdRecInt[row] == null) {
           switch (row) {
               // Row 4 has no pbar value, so the cell shows ".".
               case 4: return ".";
               case 5:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13: _sbdRecInt[row] = weightedSum(recBunches(),
                                              sbdCommonPbarInt(row));
                          break;

               // Row 6 uses the same 3954 shot threshold and data as the accumulator version,
               // weighted by recycler transfers or bunches.
               case 6: _sbdRecInt[row] = FUtils.selector(FUtils.ge("_shot_", new Double(3954.)),
                                      weightedSum(recTransfers(),
                                                  FUtils.forLoop("transfer", 1, 9,
                                      FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                      SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                                                                      "transfer", "T:SBDAIS", zero),
                                                SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                      SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                                                                      "transfer", "T:SBASUM", zero)))),
                                      weightedSum(recBunches(),
                                                  SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                          SDAFUtils.sdaCase("ColliderShot", names[row]),
                                                          lastSet, "T:SBDAIS", one, nBunches)));
                              break;
           }
       }

       if (row >= _sbdRecInt.length) return "undefined";


       return _sbdRecInt[row];
   }

    /**
     * Total SBD pbar expression for a row: plain sums of the per-bunch data for rows 5 to 13, and
     * the sum of the FBI accumulator and recycler expressions for rows 0 to 3.
     */
    private Object sbdPbarInt(int row) {
       if (_sbdPbarInt == null) {
           _sbdPbarInt = new Functor[14];
           Arrays.fill(_sbdPbarInt, null);
       }

       if (row < _sbdPbarInt.length && _sbdPbarInt[row] == null) {
           switch (row) {
               // Row 4 is returned before the default branch, so it never picks up the accumulator
               // plus recycler sum.
               case 4: return ".";
               case 5:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13: _sbdPbarInt[row] = FUtils.add(sbdCommonPbarInt(row));
               break;
               // Row 6 switches at shot 3954 between the per-transfer difference summed over
               // transfers 1 to 9 and the lastSet "T:SBDAIS" data of the "Inject Pbars" stage.
               case 6: _sbdPbarInt[row] = FUtils.selector(FUtils.ge("_shot_",
                                                                new Double(3954.)),
                                                FUtils.add(FUtils.forLoop("transfer", 1, 9,
                                                FUtils.sub(SDAFUtils.sdaData("ColliderShot",
                                                                         "_shot_",
                                                                     SDAFUtils.sdaCase("ColliderShot","Inject Pbars"),"transfer",
                                                                         "T:SBDAIS",zero),
                                                         SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                                     SDAFUtils.sdaCase("ColliderShot","Inject Pbars"),"transfer",
                                                                         "T:SBASUM",zero)))),
                                                SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                                SDAFUtils.sdaCase("ColliderShot", names[row]),
                                                                lastSet, "T:SBDAIS", zero));
                       break;
               // Rows 0 to 3 reuse the static FBI accInt and recInt expressions, so cells on both
               // tables share those cached objects.
               default:
                   _sbdPbarInt[row] = FUtils.add(accInt(row), recInt(row));
                   break;
           }
       }

       if (row >= _sbdPbarInt.length) return "undefined";

       return _sbdPbarInt[row];
    }

    /**
     * Per-bunch SBD pbar data ("T:SBDAIS", arguments one and nBunches) for rows 5 and 7 to 13,
     * built once and shared by the accumulator, recycler and total methods.
     */
    private Functor sbdCommonPbarInt(int row) {
        if (_sbdsbdCommonPbarInt == null) {
            _sbdsbdCommonPbarInt = new Functor[14];
            Arrays.fill(_sbdsbdCommonPbarInt, null);
        }

        if (row < _sbdsbdCommonPbarInt.length && _sbdsbdCommonPbarInt[row] == null) {
            switch (row) {
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                     _sbdsbdCommonPbarInt[row] = SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                 SDAFUtils.sdaCase("ColliderShot",names[row]),
                                                     lastSet, "T:SBDAIS", one, nBunches);
                     break;
                // Rows 12 and 13 both read the "HEP" stage, using argument one for row 12 and
                // lastSet for row 13.
                case 12: _sbdsbdCommonPbarInt[12] = SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                                SDAFUtils.sdaCase("ColliderShot","HEP"),
                                                                one,"T:SBDAIS", one, nBunches);
                         break;
                case 13: _sbdsbdCommonPbarInt[13] = SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                                SDAFUtils.sdaCase("ColliderShot","HEP"),
                                                                lastSet,"T:SBDAIS", one, nBunches);
                         break;
            }
        }

        // Rows without a case return null, so a caller wrapping this result gets a null argument
        // instead of a string.
        if (row < _sbdsbdCommonPbarInt.length && _sbdsbdCommonPbarInt[row] != null) return _sbdsbdCommonPbarInt[row];

        return null;
    }

    /**
     * Static caches of the FBI-based expressions: unlike the sbd caches they persist across
     * builder instances in the same JVM. Reuse is possible because the expressions hold
     * placeholders, not store numbers.
     */
    private static Functor[] _pInt  = null; 
    private static Functor[] _pbarInt = null;
    private static Functor[] _accInt  = null;
    private static Functor[] _recInt  = null;

    /**
     * Shared boxed constants; nBunches (36) is passed as the bunch-count argument of the per-bunch
     * data lookups.
     */
    private static final Double NaN = new Double(Double.NaN);
    private static final Integer two = new Integer(2);
    private static final Integer nine = new Integer(9);
    private static final Integer nBunches = new Integer(36);

   /**
    * Returns the FBI proton-intensity expression for a row, building it on first request; rows
    * without an entry and rows past the names table give "undefined".
    */
   private Object pInt(int row) {
       if (_pInt == null) {
           _pInt  = new Functor[names.length];
           Arrays.fill(_pInt, null);
       }

       if (row < _pInt.length && _pInt[row] == null) {
           switch(row) {
               // Row 0 multiplies the "B:CHGB15" and "G:BNCH15" vectors element by element, sums
               // the products and scales by 1000/81; for example a summed product of 81 gives
               // 1000.
               case 0: _pInt[row] =
                                    FUtils.mult(1000./81.,
                                                FUtils.add(FUtils.vectorMult(
                                                            SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                                    SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                                                                    minusOne, "B:CHGB15"),
                                                            SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                                    SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"),
                                                                    minusOne, "G:BNCH15"))));
                       break;
               // Row 1 is the sum of the "I:BEAM" data times 1000.
               case 1: _pInt[row] = FUtils.mult(1000.,
                                              FUtils.add(
                                              SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                      SDAFUtils.sdaCase("ColliderShot","Inject Protons: Booster to MI"),
                                                      minusOne, "I:BEAM")));
                       break;
               // Building row 2 also fills row 3, so after a pInt(2) call, pInt(3) finds its entry
               // already cached and skips the switch.
               case 2: _pInt[row] = FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Accelerate Protons in MI"),
                                       minusOne, "I:P1IWG"));
                       _pInt[3] = FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                                       minusOne, "I:P1ING"));

                       break;
               // Builds the same row-3 expression when row 3 is requested before row 2.
               case 3: _pInt[3] = FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                                       minusOne, "I:P1ING"));
                       break;
               // Rows 4 to 13 mirror sbdPInt but read "C:FBIPNG" instead of the SBD device.
               case 4: _pInt[row] =
                       FUtils.add(FUtils.forLoop("transfer", 1, 36,
                                   SDAFUtils.sdaData("ColliderShot", "_shot_",
                                           SDAFUtils.sdaCase("ColliderShot", "Inject Protons"),
                                           "transfer", "C:FBIPNG", "transfer", "transfer")));
                       break;
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11: _pInt[row] =
                       FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                       SDAFUtils.sdaCase("ColliderShot", names[row]),
                                       lastSet, "C:FBIPNG", zero));
                       break;
               case 12: _pInt[row] =
                       FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                       SDAFUtils.sdaCase("ColliderShot", "HEP"),
                                       one, "C:FBIPNG", zero));
                       break;
               case 13: _pInt[row] =
                       FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_",
                                       SDAFUtils.sdaCase("ColliderShot", "HEP"),
                                       lastSet, "C:FBIPNG", zero));
                       break;
           }
       }

       if (row < _pInt.length && _pInt[row] != null) return _pInt[row];

       return "undefined";
  }

   /**
    * Returns the FBI accumulator pbar expression for a row; it is static so pbarInt and the SBD
    * methods can share it. Row 4 returns "." and rows past the names table give "undefined".
    */
   static Object accInt(int row) {
       if (_accInt == null) {
           _accInt = new Functor[names.length];
           Arrays.fill(_accInt, null);
       }

       if (row < _accInt.length && _accInt[row] == null) {
           switch (row) {

               // Row 0 is 10 times the first unstack reading minus the lastSet transfer reading,
               // both keyed by "_minus_shot_"; with 50 and 20 the cell gets 300.
               case 0: _accInt[row] = FUtils.mult(10.,
                                      FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                                                 SDAFUtils.sdaCase("PbarTransferShot", "Unstack pbars"),
                                                                 minusOne, "A:IBEAMB")),
                                    SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                                                 SDAFUtils.sdaCase("PbarTransferShot",
                                                                 "Transfer pbars from Accum to MI"),
                                                     lastSet, "A:IBEAM2")));
                            break;
               case 1: _accInt[row] = FUtils.mult(10., FUtils.add(SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                                                 SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"),
                                                                    minusOne, "I:BEAMS")));
                            break;
               case 2: _accInt[row] = FUtils.add(SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                                                 SDAFUtils.sdaCase("PbarTransferShot", "Accelerate pbars in the MI"),
                                                                 minusOne, "I:AWGSUM"));
                            break;
               // Rows 3 and 6 weight the common pbar data by accumulator transfers; rows 5 and 7
               // to 13 weight it by accumulator bunches.
               case 3: _accInt[row] = weightedSum(accTransfers(), commonPbarInt(row));

                            break;

               case 4: return ".";
               case 5:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13: _accInt[row] = weightedSum(accBunches(), commonPbarInt(row));
                           break;
               case 6: _accInt[row] = weightedSum(accTransfers(), commonPbarInt(row));
                          break;
           }
       }

       if (row >= _accInt.length) return "undefined";


       return _accInt[row];
   }

    /**
     * Recycler counterpart of accInt, keyed by "_rec_shot_"; each row expression except row 2 is
     * wrapped in nan2zero.
     */
    static Object recInt(int row) {
       if (_recInt == null) {
           _recInt = new Functor[names.length];
           Arrays.fill(_recInt, null);
       }

       // Holds the row-0 branch used for lower-numbered shots so the selector below can pick
       // between the two forms.
       Functor old = null;

       if (row < _recInt.length && _recInt[row] == null) {
           switch (row) {
               case 0: // shots before 5201 read R:BEAME4, later ones R:BEAMS / R:BEAM
                       old = nan2zero(FUtils.mult(10.,
                                      FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                                                 SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                                                                         minusOne, "R:BEAME4", zero)),
                                                 SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                                                 SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                                                                         lastSet, "R:BEAME4", one))));
                       // The selector tests the substituted shot number at evaluation time, so a
                       // single cached expression serves stores on both sides of 5201.
                       _recInt[0] = FUtils.selector(FUtils.lt("_shot_",new Integer(5201)),
                                    old,
                                    nan2zero(FUtils.mult(10.,
                                             FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                                                 SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                                                                         minusOne, "R:BEAMS")),
                                                 SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                                                 SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                                                                         lastSet, "R:BEAM")))));
                            break;
               // Row 1 is 10 times the summed "I:BEAMS" data for the recycler transfer case.
               case 1: _recInt[row] = nan2zero(FUtils.mult(10., FUtils.add(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                                                 SDAFUtils.sdaCase("RecyclerShot","Pbar Transfer Shot from RR to MI"),
                                                                        minusOne, "I:BEAMS"))));
                            break;
               case 2: _recInt[row] = FUtils.add(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"),
                                                                    minusOne, "I:AWGSUM"));
                            break;
               // Rows 3 to 13 share commonPbarInt with accInt and differ only in the recycler
               // weights.
               case 3: _recInt[row] = nan2zero(weightedSum(recTransfers(), commonPbarInt(row)));

                           break;

               case 4:  return ".";
               case 5:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13: _recInt[row] = nan2zero(weightedSum(recBunches(), commonPbarInt(row)));
                          break;
               case 6: _recInt[row] = nan2zero(weightedSum(recTransfers(), commonPbarInt(row)));
                           break;
           }
       }

       if (row >= _recInt.length) return "undefined";


       return _recInt[row];
   }

    /**
     * Returns the total FBI pbar expression for a row; rows past the names table give "undefined".
     */
    static Object pbarInt(int row) {
       if (_pbarInt == null) {
           _pbarInt = new Functor[names.length];
           Arrays.fill(_pbarInt, null);
       }

       if (row < _pbarInt.length && _pbarInt[row] == null) {
           switch (row) {
               // For rows 3 and 5 to 13 the total weights the common pbar data by allBunches, a
               // vector of 36 ones, so every bunch counts equally.
               case 3: case 5:
               case 6: case 7:
               case 8: case 9:
               case 10: case 11:
               case 12: case 13: _pbarInt[row] = weightedSum(allBunches(), commonPbarInt(row));
                           break;
               case 4: return ".";
               // Rows 0 to 2 add the accumulator and recycler expressions, each wrapped in
               // nan2zero.
               default:
                   _pbarInt[row] = FUtils.add(nan2zero(accInt(row)), nan2zero(recInt(row)));
                   break;
           }
       }

       if (row >= _pbarInt.length) return "undefined";

       return _pbarInt[row];
   }


    /**
     * Static cache of the raw FBI pbar data shared by accInt, recInt and pbarInt.
     */
    private static Functor[] _commonPbarInt = null;
    /**
     * Builds the division of the given expression by the sbd2dcct coefficient temporary.
     */
    private Functor divideBySbd2dcct(Object o) {
        return FUtils.div(o, sbd2dcct());
    }
    /**
     * Builds and caches the raw FBI pbar lookup for a row; rows 0 to 2, 4 and any row past 13
     * return null.
     */
    static Functor commonPbarInt(int row) {
        if (_commonPbarInt == null) {
            _commonPbarInt = new Functor[14];
            Arrays.fill(_commonPbarInt, null);
        }

        if (row < _commonPbarInt.length && _commonPbarInt[row] == null) {
            switch (row) {
                // Row 3 reads "I:ANGSUM" from the "Inject Pbars" stage with argument minusOne.
                case 3: _commonPbarInt[3] = SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                               SDAFUtils.sdaCase("ColliderShot",
                                                                             "Inject Pbars"),
                                                              minusOne, "I:ANGSUM");
                        break;
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                     _commonPbarInt[row]= SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                 SDAFUtils.sdaCase("ColliderShot",names[row]),
                                                     lastSet, "C:FBIANG", one, nBunches);
                     break;
                // Row 6 loops over transfers 1 to 9, each term being "C:FBIANG" minus "C:ANGSUM"
                // for that transfer, so the weighted sums in accInt and recInt get one value per
                // transfer.
                case 6: _commonPbarInt[6] = FUtils.forLoop("transfer", 1, 9,
                                                FUtils.sub(SDAFUtils.sdaData("ColliderShot",
                                                                      "_shot_",
                                                                       SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                                                                                  "transfer", "C:FBIANG", zero),
                                                            SDAFUtils.sdaData("ColliderShot",
                                                                      "_shot_",
                                                                       SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"),
                                                                                  "transfer", "C:ANGSUM", zero)));
                       break;
                case 12: _commonPbarInt[12] = SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                   SDAFUtils.sdaCase("ColliderShot","HEP"),one,"C:FBIANG",one, nBunches);
                         break;
                case 13: _commonPbarInt[13] = SDAFUtils.sdaData("ColliderShot", "_shot_",
                                                   new Integer(14),lastSet,"C:FBIANG",one, nBunches);
                         break;
            }
        }

        if (row < _commonPbarInt.length && _commonPbarInt[row] != null) return _commonPbarInt[row];

        return null;
    }

    /**
     * Cached unit weights shared by every pbarInt row, allocated on first use.
     */
    private static double[] _allBunches = null;
    private static double[] allBunches() {
        if (_allBunches == null) {
            _allBunches = new double[36];
            Arrays.fill(_allBunches, 1.);
        }
        return _allBunches;
    }


    /**
     * Header row shared by both tables; the pbar columns stack All, Acc and Rec labels to match
     * the bold, blue and green values in the data rows. The rb array is passed to htmlTag as the
     * attribute array of the tr element.
     */
    private HtmlTagFunctor columnNames(String[] rb) {
         return htmlTag("tr", rb,
         new Object[] {  htmlTag("th", "Tevatron Shot Stage"),
                      htmlTag("th", "Proton Intensity [E9]"),
                          htmlTag("th", "Step Efficiency [%]"),
                      htmlTag("th", "Cumulative Efficiency [%]"),
                      htmlTag("th", new Object[] { "Pbar Intensity [E9]<br>",
                                                  bold("All"),"<br>",
                                                  blue("Acc"),
                                                  "&nbsp;&nbsp;",
                                                  green("Rec")}),
                      htmlTag("th", new Object[] { "Step Efficiency [%]<br>",
                                                  bold("All"),"<br>",
                                                  blue("Acc"),
                                                  "&nbsp;&nbsp;",
                                                  green("Rec")}),
                      htmlTag("th", new Object[] { "Cumulative Efficiency [%]<br>",
                                                  bold("All"),"<br>",
                                                  blue("Acc"),
                                                  "&nbsp;&nbsp;",
                                                  green("Rec")})});
    }


    /**
     * Row reporting the unstacked amounts: only the pbar column has values, rows 0 of the total,
     * accumulator and recycler expressions, shown without decimals.
     */
    private HtmlTagFunctor accrec(String[] rb) {
        return htmlTag("tr", rb,
       new Object[] { htmlTag("td", "Amount unstacked"),
                   htmlTag("td","."),
                   htmlTag("td", "."),
                   htmlTag("td", "."),
                   htmlTag("td",
                           new String[] {"align", "center"},
                           new Object[] { bold(noDecimals(pbarInt(0))),
                                          "<br>",
                                          blue(noDecimals(accInt(0))),
                                          "&nbsp;&nbsp;",
                                          green(noDecimals(recInt(0)))}),
                   htmlTag("td", "."),
                   htmlTag("td", ".")});
    }

    /**
     * Booster row: only the proton intensity from pInt(0) is filled; every other column is ".".
     */
    private HtmlTagFunctor booster(String[] rb) {
        return htmlTag("tr", rb,
        new Object[] { htmlTag("td", "Booster"),
                   htmlTag("td", noDecimals(pInt(0))),
                   htmlTag("td", "."),
                   htmlTag("td", "."),
                   htmlTag("td", "."),
                   htmlTag("td", "."),
                   htmlTag("td", ".")});
    }


    /**
     * Functor that keeps a String or Number result and turns anything else, including null, into
     * ".", so failed computations show as a dot instead of text.
     */
    private static class NoStruct extends AbstractFunctor {
       NoStruct() {super("NoStruct ",new LinkedList());}
       /**
        * Falls back to "." if the inherited toString throws, so rendering the structure does not
        * fail on this node.
        */
       public String toString() {
             try {
               return super.toString().trim();
             }
             catch (Exception exc) {}
             return ".";
       }

       /**
        * The single argument is evaluated first; a non-numeric, non-string result such as null
        * gives ".".
        */
       public Object evaluate() {
          Object o = FUtils.evaluateArgument(getArgument(0));
          if (o != null && o instanceof String) return o;
          if (o != null && o instanceof Number) return o;
          return ".";
       }
    }

    /**
     * Wraps any expression in a NoStruct so its cell shows "." when the result is not a string or
     * number.
     */
    public static Functor noStruct(Object o) {
        Functor ns = new NoStruct();
        ns.addArgument(o);
        return ns;
    }

    /**
     * Row labels indexed by row number; the same index picks the data stage for rows 5 to 11 and
     * the switch cases in every expression cache, so reordering entries changes both the labels
     * and the data.
     */
    static String[] names  = { "", "MI 8GeV", "MI 150 GeV", "MI Coalescing",
                               "Inject Protons", "Pbar Injection porch",
                               "Inject Pbars", "Before Ramp", "Flattop",
                               "Squeeze", "Initiate Collisions",
                               "Remove Halo", "Begin HEP", "End HEP"};

    /**
     * Finds a row by label, ignoring case and surrounding spaces: " flattop " matches index 8. An
     * unknown label gives a bold "undefined!" element in place of a row.
     */
    private HtmlTagFunctor row(String name, String[] rb) {
        int idx = 0;
        name = name.trim();
        // Linear search; idx equal to names.length after the loop means no match.
        while (idx < names.length && !names[idx].equalsIgnoreCase(name)) {
            idx++;
        }

        if (idx == names.length)
           return htmlTag("b","undefined!");

        return row(idx,rb);
    }

    /**
     * Builds one FBI table row. Step efficiency is 100 times this row over the previous one, e.g.
     * 900 over 1000 gives 90.0; cumulative is 100 times this row over row 0. Pbar columns are "."
     * for rows 4 and 5; row 6 compares its pbar step with row 3. Expressions come from the caches,
     * so neighbouring rows share objects. Callers pass idx 1 or higher, because idx - 1 is used as
     * an index.
     */
    private HtmlTagFunctor row(int idx, String[] rb) {
        return htmlTag("tr", rb,
        new Object[] { htmlTag("td",names[idx]),
                    htmlTag("td",noDecimals(pInt(idx))),
                    htmlTag("td",noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(pInt(idx),
                                                                                      pInt(idx-1))))) )),
                    htmlTag("td",noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(pInt(idx),
                                                                                      pInt(0)))))   )),
                    idx != 4 && idx != 5?
                        htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noDecimals(pbarInt(idx))),
                                    "<br>",
                                    blue(noDecimals(accInt(idx))),
                                    "&nbsp;&nbsp;",
                                    green(noDecimals(nan2zero(recInt(idx))))}):htmlTag("td","."),

                    idx != 5 && idx != 4 && idx != 6?
                         htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(pbarInt(idx),
                                                                                      pbarInt(idx-1))))) )),
                                     "<br>",
                                     blue(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(accInt(idx),
                                                                        accInt(idx-1)))) ))),
                                      "&nbsp;&nbsp;",
                                      green(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(recInt(idx),
                                                                      recInt(idx-1)))) )))}):
                         idx == 6?
                         htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(pbarInt(idx),
                                                                                      pbarInt(idx-3))))) )),
                                     "<br>",
                                     blue(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(accInt(idx),
                                                                      accInt(idx-3)))) ))),
                                      "&nbsp;&nbsp;",
                                      green(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(recInt(idx),
                                                                      recInt(idx-3)))) )))}):
                          htmlTag("td","."),
                    idx != 4 && idx != 5?
                          htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(pbarInt(idx),pbarInt(0))))) )),
                                     "<br>",
                                     blue(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(accInt(idx),
                                                                              accInt(0)))) ))),
                                      "&nbsp;&nbsp;",
                                      green(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(recInt(idx),
                                                                      recInt(0)))) )))}):htmlTag("td",".")});
    }

    /**
     * Label lookup for the SBD table, using the same matching rules as row(String).
     */
    private HtmlTagFunctor sbdRow(String name, String[] rb) {
         int idx = 0;
        name = name.trim();
        while (idx < names.length && !names[idx].equalsIgnoreCase(name)) {
            idx++;
        }

        if (idx == names.length)
           return htmlTag("b","undefined!");

        return sbdRow(idx,rb);
    }


    /**
     * SBD table row. Row 4's proton step divides by FBI pInt(3), because sbdPInt has no row 3, and
     * row 6's pbar step divides by the FBI row-3 values. Cumulative pbar columns appear only for
     * rows above 5, divided by FBI row 0.
     */
    private HtmlTagFunctor sbdRow (int idx, String[] rb) {
        return htmlTag("tr", rb,
        new Object[] { htmlTag("td",names[idx]),
                    htmlTag("td", noDecimals(sbdPInt(idx))),
                    idx != 4?
                        htmlTag("td", noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdPInt(idx),
                                                                                      sbdPInt(idx-1))))) )):
                        htmlTag("td", noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdPInt(idx),
                                                                                      pInt(idx-1))))) )),
                    htmlTag("td", noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdPInt(idx),
                                                                                      pInt(0))))) )),
                    idx != 4 && idx != 5?
                        htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noDecimals(sbdPbarInt(idx))),
                                    "<br>",
                                    blue(noDecimals(sbdAccInt(idx))),
                                    "&nbsp;&nbsp;",
                                    green(noDecimals(nan2zero(sbdRecInt(idx))))}):
                                    htmlTag("td","."),

                    idx != 5 && idx != 4 && idx != 6?
                         htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdPbarInt(idx),
                                                                                      sbdPbarInt(idx-1))))) )),
                                     "<br>",
                                     blue(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdAccInt(idx),
                                                                        sbdAccInt(idx-1)))) ))),
                                      "&nbsp;&nbsp;",
                                      green(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdRecInt(idx),
                                                                      sbdRecInt(idx-1)))) )))}):
                         idx == 6?
                         htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdPbarInt(idx),
                                                                                        pbarInt(idx-3))))) )),
                                     "<br>",
                                     blue(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdAccInt(idx),
                                                                      accInt(idx-3)))) ))),
                                      "&nbsp;&nbsp;",
                                      green(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdRecInt(idx),
                                                                      recInt(idx-3)))) )))}):
                          htmlTag("td","."),
                    idx > 5?
                          htmlTag("td",
                         new String[] {"align", "center"},
                          new Object[] { bold(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdPbarInt(idx),
                                                                                      pbarInt(0))))) )),
                                     "<br>",
                                     blue(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdAccInt(idx),
                                                                              accInt(0)))) ))),
                                      "&nbsp;&nbsp;",
                                      green(noStruct(oneDecimal(FUtils.mult(100.,
                                                          nan2zero(FUtils.div(sbdRecInt(idx),
                                                                      recInt(0)))) )))}):htmlTag("td",".")});
    }

    /**
     * Row of initial luminosity readings for the "HEP" case, formatted with two decimals, each
     * followed by its unit label.
     */
    private static HtmlTagFunctor lumRow(String[] rb) {
        return htmlTag("tr", rb,
            new Object[] { htmlTag("th", "Initial Lumosity"),
                        htmlTag("td", twoDecimals(SDAFUtils.sdaData(
                                                    "ColliderShot", "_shot_",
                                                    "HEP",one, "C:B0ILUM", zero))),
                            htmlTag("td", "E30, CDF"),
                            htmlTag("td", "."),
                           htmlTag("td", twoDecimals(SDAFUtils.sdaData("ColliderShot",
                                                      "_shot_",  "HEP", one,"C:D0FZTL"))),
                           htmlTag("td", "E30, DZero"),
                           htmlTag("td", ".")});
    }


    /**
     * Table above the main tables: shot number, start time, initial stack and stash sizes.
     */
    private HtmlTagFunctor headerLine() {
        // Stash value for lower-numbered shots, chosen by the 5201 selector below, the same
        // threshold recInt uses.
        Functor old =  twoDecimals(
               nan2zero( first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                  SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                                                  minusOne, "R:BEAME4", zero))));

        return htmlTag ("table",
                    htmlTag("tr", new Object[] {
                        htmlTag("td", "Shot Summary"),
                        htmlTag("td","_shotString_"),
                        htmlTag("td", SDAFUtils.shotStartTime("MM/dd/yyyy HH:mm:ss", "_shot_")),
                        htmlTag("td", "Initial Stack size:"),
                        htmlTag("td", new Object[] { twoDecimals(SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
                                                                       SDAFUtils.sdaCase("PbarTransferShot","Unstack pbars"),
                                                                                        one,"A:IBEAMB")) , " E10"}),
                        htmlTag("td", "Initial Stash size:"),
                        htmlTag("td" ,new Object[] {FUtils.selector(FUtils.lt("_shot_",new Integer(5201)),
                                                                   old,
                                                    twoDecimals(
                                           nan2zero(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
                                                                       SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
                                                                                        minusOne, "R:BEAMS",zero)))))
                                                              , " E10"})}));
    }

    /**
     * Setup time between the "Proton Injection porch" and "HEP" case starts, formatted "#####.00"
     * and labelled in minutes.
     */
    private static HtmlTagFunctor shotSetupRow(String[] rb) {
    return htmlTag("tr", rb,
        new Object[] { htmlTag("th", "Shot Setup Time"),
                   htmlTag("td",
                          FUtils.formatTimeAsDoubleM("#####.00",
                                     FUtils.timeDiff(SDAFUtils.caseStartTime("_shot_","HEP"),
                                                    SDAFUtils.caseStartTime("_shot_","Proton Injection porch")))),
                   htmlTag("td", "min"),
                   htmlTag("td", "."),
                   htmlTag("td", "."),
                   htmlTag("td", "."),
                   htmlTag("td", ".")});
    }

    /**
     * Assembles the whole page once: header, the FBI table (booster, unstacked, rows 1 to 13,
     * luminosity, setup time), then the SBD table for rows 4 to 13, with row backgrounds
     * alternating, and a generation time footer. The constructors call this, which fills the
     * expression caches.
     */
    private HtmlTagFunctor createTableStructure() {
          return htmlTag("html",
                htmlTag("body", new String[]  {"style","background:white;color:#204000;font-size:16;font-weight:bold"},
                new Object[] {
                htmlTag("h2", "Recomputed Intensities Table"),
                headerLine(),
                htmlTag("h2", new String[] { "align", "center" },
                   "FBI-based table (Main)"),
                htmlTag("table", new String[] {"border","1"},
                   new Object[] {
                         columnNames(whiteBackground),
                         booster(rowBackground),
                         accrec(whiteBackground),
                         row(1,rowBackground),
                         row(2,whiteBackground),
                         row(3,rowBackground),
                         row(4,whiteBackground),
                         row(5,rowBackground),
                         row(6,whiteBackground),
                         row(7,rowBackground),
                         row(8,whiteBackground),
                         row(9,rowBackground),
                         row(10,whiteBackground),
                         row(11,rowBackground),
                         row(12,whiteBackground),
                         row(13,rowBackground),
                     lumRow(whiteBackground),
                         shotSetupRow(rowBackground)}),
                htmlTag("h2", new String[] {"align", "center"}, "SBD-based table"),
                htmlTag("table", new String[] {"border", "1"},
                  new Object[] {

                                  columnNames(rowBackground),
                                  sbdRow(4, whiteBackground),
                                  sbdRow(5, rowBackground),
                                  sbdRow(6,whiteBackground),
                                  sbdRow(7,rowBackground),
                                  sbdRow(8,whiteBackground),
                                  sbdRow(9,rowBackground),
                                  sbdRow(10,whiteBackground),
                                  sbdRow(11,rowBackground),
                                  sbdRow(12,whiteBackground),
                                  sbdRow(13,rowBackground)}),

                htmlTag("p",new Object[]{"Generated on ", curDateFunctor()})}));
    }

 /**
  * Public entry point for a list of stores; the parsing rules are those of the string constructor.
  */
 public static FBIIntensitiesTableBuilder startBuildingTable(String store, String directory) {
        return new FBIIntensitiesTableBuilder(store, directory);
 }

 /**
  * Public entry point for a single store.
  */
 public static FBIIntensitiesTableBuilder startBuildingTable(int store, String directory) {
        return new FBIIntensitiesTableBuilder(store, directory);
 }

 /**
  * Runs a fixed store synchronously into a fixed directory, writes the structure HTML to one more
  * fixed file, then exits.
  */
 public static void main(String[] argv) {

     // The constructor can be called directly here because main is inside the class.
     FBIIntensitiesTableBuilder builder = new FBIIntensitiesTableBuilder(4822,"/home/user/");
     builder.run();

     try {
       String s = builder.getHtmlStructure();
       File f   = new File("/home/user/IntensitiesStructure.html");
       FileOutputStream fos = new FileOutputStream(f);
       fos.write(s.getBytes());
       fos.flush();
       fos.close();
     }
     catch (Exception exc) {exc.printStackTrace();}

       // Forces JVM exit after writing, whatever threads remain.
       System.exit(0);

  }

}
