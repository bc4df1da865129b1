/*
 * Builds one HTML report of per-bunch Tevatron lifetime fits for a single store, entirely inside
 * the constructor. It fetches the HEP-case luminosity and intensity variables through TableMaker,
 * checks that luminosity data and a live D44 reading exist, then opens the report and appends a
 * block of rows per quantity. buildRows fits each bunch itself with LifeTime, while
 * buildRowsFromD44 reads fits already made by a TeVLumLifesHEPFromD44 or by per-bunch injection
 * fit objects. Both builders fill their summary slots through getAverageAndVariance. They write to
 * dos, so they only produce output between printNewStart and printEnd in the constructor.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaphysics.PbarLifeTimeAt150;
import gov.velvetro.controls.applications.osdaphysics.ProtonLifeTimeAt150;
import gov.velvetro.controls.applications.osdaphysics.SimpleLifeTime;
import gov.velvetro.controls.applications.osdaphysics.TeVLumLifesHEPFromD44;

import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Date;

/** Writes an HTML table of the per bunch Tevatron lifetimes of one store
 * to the output stream dos.
 */
public class TevatronLifetimes {

  /**
   * Relative measurement error passed to every LifeTime fit in buildRows.
   */
  private static final double error = 0.04;
  private String dir = "";
  private Store theStore;
  private PrintStream dos;
  /**
   * Each per-bunch array gets two extra slots. Index 0 holds the average, index 1 the spread, and
   * the bunches follow from index 2.
   */
  private int      numBunches = 36;
  /**
   * Taken from tableMaker.anf, so every fraction-digit change made here also changes that same
   * formatter object.
   */
  private NumberFormat nf;

  /**
   * Stays true unless both data checks in the constructor pass. It is set back to true when any
   * exception ends the build.
   */
  private boolean empty = true;
  public boolean isEmpty() {
    return empty;
  }

  private double startTime = 0;
  private double storeDuration = 0;
  private String[] headings = {"Title","Average",
      "Variance"};
  TableMaker tableMaker = new TableMaker();
  private Utilities utils = new Utilities();
  /**
   * One fitter is reused for every bunch, and its getters return the last fit, so buildRows reads
   * them right after each getLifeTime call.
   */
  private LifeTime      lifeTime = new LifeTime();
  /**
   * Non-null only while the constructor runs; buildRowsFromD44 prints a message and returns when
   * it is null.
   */
  private TeVLumLifesHEPFromD44 aLifeTime = null;
  
  /**
   * buildRowsFromD44 compares its title to these strings with equals to pick which fit to read. A
   * title not among them leaves zeros in every bunch.
   */
  private static   String earlyB0Title = "B0 Luminosity Early Lifetime";
  private static   String lateB0Title = "B0 Luminosity Late Lifetime";
  private static   String earlyProtonTitle = "Proton Early Intensity at HEP";
  private static   String lateProtonTitle = "Proton Late Intensity at HEP";
  private static   String earlyPbarTitle = "Antiproton Early Intensity at HEP";
  private static   String latePbarTitle = "Antiproton Late Intensity at HEP";
  private static   String protonAtInjection = "Proton Lifetime at Injection";
  private static   String protonAtPbarInjection = "Proton Lifetime at Pbar Injection";
  private static   String pbarAtPbarInjection = "Antiproton Lifetime at Pbar Injection";
  
  public String getDir() {
    return dir;
  }

  public Store getStore() {
    return theStore;
  }

  public void setDir(String d) {
    dir = d;
  }

  /**
   * buildRowsFromD44 passes this store's name to the per-bunch injection fits.
   */
  public void setStore(Store s) {
    theStore = s;
  }

  public TevatronLifetimes(String directory, String store) {
    try {
      dir = directory;
      // Keep the path up to and including the separator after "tables".
      String docDir = dir.substring(0, dir.lastIndexOf("tables") + 7);
      theStore = new Store(store);

      nf = tableMaker.anf;
      // Luminosity per bunch for every HEP-case set. When it is missing, the constructor returns
      // before any file is opened, leaving empty true.
      Variable var = tableMaker.getOneVariable("ColliderShot", "HEP", 
					       "C:B0ILUM", theStore);
      if (var == null || var.isEmpty()) {
	System.out.println(" No data at the HEP case for C:B0ILUM device, give up! ");
	return;	
      }
      
      try {
        // A ten-second probe of live D44 data. Its result is discarded; only a thrown exception
        // matters, and that abandons the report with empty still true.
        D44Variable d44Var = new D44Variable();
        Date stop = new Date();
        Date start = new Date(stop.getTime() - 10000L);
        d44Var.fetchOnLineData(start, stop, "C:B0ILUM[18:18]", "Inst2");
      }
      catch (Exception ex) {
        System.out.println(ex.getMessage());
        System.out.println(" No data at the HEP case for d44 C:B0ILUM device, give up! ");
        return;	
      }
      
      if (var == null || var.isEmpty()) {
	System.out.println(" No data at the HEP case for C:B0ILUM device, give up! ");
	return;
      }
      empty = false;
      startTime = theStore.getStartTime();
      // Milliseconds to hours: 36,000,000 ms gives 10.0.
      storeDuration = theStore.getDuration() / 1000. / 60. / 60.;

      // dir is used as a plain prefix, so it needs its trailing separator, as in main.
      String reportFile = dir + "TevLifetimes-"+store+".html";
      String tableTitle  = "Tevatron Lifetimes "+store;
      String documentation = docDir + "TevLifetimesTxt.html";
      // Opens the stream that every row builder and printEnd write to.
      dos = tableMaker.printNewStart(reportFile, "Bunch ", headings,
				     tableTitle, documentation, startTime);
      
      // Calculate Life Times

      aLifeTime = new TeVLumLifesHEPFromD44(store, true);  

      buildRows("Lum. (t=0)",var, "B0 Luminosity", true,   1,  var.numSets()+1);
      // The first argument only feeds the rejected-points denominator, which is never printed for
      // the early and late titles.
      if (aLifeTime != null && aLifeTime.numSets() > 15) {
        buildRowsFromD44(15, earlyB0Title,"Lum. (t=0)");
        buildRowsFromD44(var.numSets() - 15, lateB0Title,"Lum. (t=0)");
      }

      var = tableMaker.getOneVariable("ColliderShot", "HEP", "C:FBIPNG", theStore);
      // On a fetch error the proton fit block is skipped, but the early and late blocks below
      // still run.
      if (!var.hasError()) 			    
	    buildRows("Intensity (t=0)",var, "Proton Intensity at HEP", true, 1,  var.numSets()+1);
      else
        System.out.println("Error in :" + var.name);
     
      if (var.numSets() > 15) {
        buildRowsFromD44(15, earlyProtonTitle,"Intensity (t=0)");
        buildRowsFromD44(var.numSets() - 15, lateProtonTitle,"Intensity (t=0)");
      }
      
      var = tableMaker.getOneVariable("ColliderShot", "HEP", "C:FBIANG", theStore);
      // Only the set count of this variable is used; the rows come from one PbarLifeTimeAt150 fit
      // per bunch.
      buildRowsFromD44(var.numSets(), pbarAtPbarInjection,"Intensity (t=0)");
      
      tableMaker.printEnd(dos);
      
      // Drop the reference so it can be cleaned up.

      aLifeTime = null;

    } catch(Exception ex) {
      // A failure even after the file was opened still marks the report empty.
      ex.printStackTrace();
      empty = true;
    }
  }

  
  /**
   * Fills one table block from fits made elsewhere. For bunch b, counting from 0 and stored at
   * slot b+2, it reads the fit named by title, or zeros when none comes back. It then prints
   * lambda, the intercept, chi-square and, for the three injection titles only, a rejected-points
   * row over numberOfSets.
   */
  public void buildRowsFromD44(int numberOfSets, String title, String t0Heading) {
 
    if (aLifeTime == null) {
      System.out.println("The lifetime is null for " + title);
      return;
    }
    
    boolean printRejectedPoints = false;
    double lambda[] = new double[numBunches + 2];
    double int0[] = new double[numBunches + 2];
    double chSq[] = new double[numBunches + 2];
    double sigInt[] = new double[numBunches + 2];
    double sigLambda[] = new double[numBunches + 2];
    double rejectedPoints[] = new double[numBunches + 2];
    String rejectedPStrings[] = new String[numBunches + 2];
    PbarLifeTimeAt150 pbarInjectionLifeTime = null;
    ProtonLifeTimeAt150  protonInjectionLifeTime = null;
    SimpleLifeTime slt = null;

    for (int b = 0; b < numBunches; b++) {
      int startSet = b;
      int k = 0;
      slt = null;
      if (title.equals(earlyB0Title))
        slt = aLifeTime.getLuminosityEarlyLifeFit(b);
      else if (title.equals(lateB0Title))
        slt = aLifeTime.getLuminosityLateLifeFit(b);
      else if (title.equals(earlyProtonTitle))
        slt = aLifeTime.getProtonEarlyLifeFit(b);
      else if (title.equals(lateProtonTitle))
        slt = aLifeTime.getProtonLateLifeFit(b);
      else if (title.equals(earlyPbarTitle))
        slt = aLifeTime.getPbarEarlyLifeFit(b);
      else if (title.equals(latePbarTitle))
        slt = aLifeTime.getPbarLateLifeFit(b);
      else if (title.equals(protonAtInjection)) {
        // A failed injection fit is ignored here, and slt stays null for this bunch.
        try {
          protonInjectionLifeTime = new ProtonLifeTimeAt150(getStore().getName(), b, false);
          slt = protonInjectionLifeTime.getSimpleLifetime();
        }
        catch (Exception ex) {
          
        }
       printRejectedPoints = true;
      }
      else if (title.equals(protonAtPbarInjection)) {
        try {
          // Same fit as the title above, but with the flag set to true.
          protonInjectionLifeTime = new ProtonLifeTimeAt150(getStore().getName(), b, true);
          slt = protonInjectionLifeTime.getSimpleLifetime();
         
        }
        catch (Exception ex) {
          
        }
        printRejectedPoints = true;
      }
      else if (title.equals(pbarAtPbarInjection)) {
        try {
          pbarInjectionLifeTime = new PbarLifeTimeAt150(getStore().getName(), b);
          slt = pbarInjectionLifeTime.getSimpleLifetime();
         
        }
        catch (Exception ex) {
          // Unlike the proton cases, a failure here is printed.
          ex.printStackTrace();
        }
        printRejectedPoints = true;
      }
      
      if (slt != null) {
        lambda[b + 2] = slt.getLambda();
        int0[b + 2] = slt.getInt0();
        chSq[b + 2] = slt.getChiSq();
        sigInt[b + 2] = slt.getSigInt0();
        sigLambda[b + 2] = slt.getSigLambda();
        rejectedPoints[b + 2] = slt.getNumberRejectedPts();
      }

      else {
        // Zeros keep the bunch columns aligned, and a zero lambda is turned into gamma 0 in
        // getAverageAndVariance.
        System.out.println("The SimpleLifeTime is null for " + title);
        lambda[b + 2] =  0;
        int0[b + 2] = 0;
        chSq[b + 2] = 0;
        sigInt[b + 2] = 0;
        sigLambda[b + 2] = 0;
        rejectedPoints[b + 2] = 0;
      }
    }
    getAverageAndVariance(lambda,int0,chSq,sigInt,sigLambda,rejectedPoints);
    // Lambda and its error print with two decimals, the intercept rows with three, and chi-square
    // with two.
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);

    tableMaker.printEmptyRow(title, "#CCFFFF", dos);
    tableMaker.printFullRow(lambda,   "Lambda" , dos, "white", nf);  
    tableMaker.printFullRow(sigLambda, "+/-" ,    dos, "#CCFFFF", nf);

    nf.setMaximumFractionDigits(3);
    nf.setMinimumFractionDigits(3);
    tableMaker.printFullRow(int0,       t0Heading , dos, "white", nf);  
    tableMaker.printFullRow(sigInt,  "+/-" ,    dos, "#CCFFFF", nf);

    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    tableMaker.printFullRow(chSq,    "Chi Square" ,    dos, "white", nf);

    if (printRejectedPoints) { 
      // A maximum below the current minimum of 2 also lowers the minimum, so counts print whole: 3
      // rejected of 24 sets shows 3/24.
      nf.setMaximumFractionDigits(0);
      rejectedPStrings[0] = ""+nf.format(rejectedPoints[0])+"/"+numberOfSets;
      rejectedPStrings[1] = ""+nf.format(rejectedPoints[1])+"/"+numberOfSets;
      dos.println(TableMaker.startRow("#CCFFFF"));
      dos.println("<td nowrap=\"true\"> # Rejected Pnts/Total </td>");
      // The loop covers every slot, so the average and spread columns come before the bunches.
      for (int i = 0; i < rejectedPoints.length; i++) {
        rejectedPStrings[i] = ""+nf.format(rejectedPoints[i])+"/"+numberOfSets;
        dos.println("<td nowrap=\"true\"> "+rejectedPStrings[i]+" </td>");
      }
      dos.println("</tr>");
      
    }
  
   
  }

  /**
   * Fits a lifetime for every bunch over the given sets of the variable and
   * prints the results as table rows.
   *
   * @param t0Heading
   * @param var
   * @param title
   * @param check
   * @param startSet
   * @param endSet
   */
  public void buildRows(String t0Heading, Variable var,
                        String title, boolean check, int startSet, int endSet) {

    // The set named by the variable's error, or -1. That set gets time 0 in the fit.
    int errorSet = -1;
    if (var.hasError())
      errorSet = var.getError().getSet();
    long timeOfFirstSet  = 0;
    if (errorSet != 1)
     timeOfFirstSet = var.getDateInASet(1);
    double lambda[] = new double[numBunches + 2];
    double int0[] = new double[numBunches + 2];
    double chSq[] = new double[numBunches + 2];
    double sigInt[] = new double[numBunches + 2];
    double sigLambda[] = new double[numBunches + 2];
    double rejectedPoints[] = new double[numBunches + 2];
    String rejectedPStrings[] = new String[numBunches + 2];
    nf.setMaximumFractionDigits(0);
    nf.setMinimumFractionDigits(0);
    int numberOfSets = endSet - startSet + 1;
    // Bunch numbers in the variable start at 1, so bunch b lands in slot b+1, leaving slots 0 and
    // 1 for the summary.
    for (int b = 1; b < numBunches + 1; b++) {
      int startSet1 = startSet;
      int endSet1 = endSet;
      double values[] = new double[numberOfSets];
      double times[] = new double[numberOfSets];
      int k = 0;
      for (int s = startSet1; s <= endSet1; s++, k++) {
        // Times are hours since set 1. A set taken 90 minutes after set 1 gets 1.5.
        long timeInSet = var.getDateInASet(s);
       
        if (errorSet == s) 
         times[k] = 0;
        else 
          
        times[k] = (timeInSet - timeOfFirstSet) / 1000. / 60. / 60.;
 
        values[k] = var.getOneValueArrayInSet(s, b);
      }

      // check is forwarded to the fitter, and it also decides whether the rejected-points row is
      // printed.
      lifeTime.getLifeTime(values, times, error, check);

      lambda[b + 1] = lifeTime.getLambda();
      int0[b + 1] = lifeTime.getInt0();
      chSq[b + 1] = lifeTime.getChiSq();
      sigInt[b + 1] = lifeTime.getSigInt0();
      sigLambda[b + 1] = lifeTime.getSigLambda();
      rejectedPoints[b + 1] = lifeTime.getRejectedPoints();
      nf.setMaximumFractionDigits(0);
      // Zero fraction digits apply here: 2 rejected of 12 sets gives 2/12.
      rejectedPStrings[b + 1] = ""+nf.format(rejectedPoints[b+1])+"/"+numberOfSets;

    }
    getAverageAndVariance(lambda,int0,chSq,sigInt,sigLambda,rejectedPoints);
    // The summary counts use the zero-digit setting still in force from the loop.
    rejectedPStrings[0] = ""+nf.format(rejectedPoints[0])+"/"+numberOfSets;
    rejectedPStrings[1] = ""+nf.format(rejectedPoints[1])+"/"+numberOfSets;
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);

    tableMaker.printEmptyRow(title, "#CCFFFF", dos);
    tableMaker.printFullRow(lambda,   "Lambda" , dos, "white", nf);  
    tableMaker.printFullRow(sigLambda, "+/-" ,    dos, "#CCFFFF", nf);

    nf.setMaximumFractionDigits(3);
    nf.setMinimumFractionDigits(3);
    tableMaker.printFullRow(int0,       t0Heading , dos, "white", nf);  
    tableMaker.printFullRow(sigInt,  "+/-" ,    dos, "#CCFFFF", nf);

    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    tableMaker.printFullRow(chSq,    "Chi Square" ,    dos, "white", nf);

    // The constructor passes check as true in both of its calls.
    if (check) {
      dos.println(TableMaker.startRow("#CCFFFF"));
      dos.println("<td nowrap=\"true\"> # Rejected Pnts/Total </td>");
      for (int r = 0; r < rejectedPStrings.length; r++) 
        dos.println("<td nowrap=\"true\"> "+rejectedPStrings[r]+" </td>");
      dos.println("</tr>");
    }
  
   
  }


  /**
   * Fills slots 0 and 1 of each array from the bunch slots starting at 2, so the summaries never
   * feed into themselves. Lambda is averaged through its inverse: lambdas 10 and 20 give gammas
   * 0.1 and 0.05, a mean of 0.075, so lambda[0] is about 13.33. Its spread, though, is taken over
   * lambda itself.
   */
  private void getAverageAndVariance(double[] lambda, double[] int0, double [] chSq,
      double [] sigInt, double [] sigLambda, double []rejectedPoints) {

    double[] gamma = new double[lambda.length];
    for (int i = 0; i < lambda.length; i++) {
     // A zero lambda is kept as gamma 0 instead of being divided into.
     if (lambda[i] == 0.)
       gamma[i] = 0.;
     else 
       gamma[i] = 1.0 / lambda[i];
    }
    
    lambda[0] = 1.0 / utils.averageVector(gamma,2,gamma.length - 1,true,true);
    lambda[1] = utils.sigmaVector(lambda,2,lambda.length - 1,true,true);

    int0[0] = utils.averageVector(int0,2,int0.length - 1,true,false);
    int0[1] = utils.sigmaVector(int0,2,int0.length - 1,true,false);

    chSq[0] = utils.averageVector(chSq,2,chSq.length - 1,true,false);
    chSq[1]  = utils.sigmaVector(chSq,2,chSq.length - 1,true,false);
 
    sigInt[0] = utils.averageVector(sigInt,2,sigInt.length - 1,true,false);
    sigInt[1] = utils.sigmaVector(sigInt,2,sigInt.length - 1,true,false);

    sigLambda[0] = utils.averageVector(sigLambda,2,sigLambda.length - 1,true,false);
    sigLambda[1] = utils.sigmaVector(sigLambda,2,sigLambda.length - 1,true,false);
    
    if (rejectedPoints != null) {
      rejectedPoints[0] = utils.averageVector(rejectedPoints,2,rejectedPoints.length - 1,false,false);
      rejectedPoints[1] = utils.sigmaVector(rejectedPoints,2,rejectedPoints.length - 1,false,false);
    }
  }
  
  /** Builds the table for a sample store and reports the time taken.
   * @param args
   */
  public static void main(String[] args) {
      // Set before the constructor, which does all the fetching.
      Utilities.setInsideFireWall(true);
      long start = new Date().getTime();
      // The constructor does the whole build and writes the report into this directory.
      TevatronLifetimes tlt = new TevatronLifetimes("C:/export/users/html_write/tables/","2985");
      if (tlt.isEmpty())
        System.out.println("Failed");
      // Integer division truncates the elapsed time: 150,000 ms prints 2+ min.
      System.out.println("Time it took: " + (System.currentTimeMillis()-start)/1000/60+"+ min.");
  }
}
