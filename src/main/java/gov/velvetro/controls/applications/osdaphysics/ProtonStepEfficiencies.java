/*
 * Chains a fixed sequence of ten proton steps, from Booster injection through scraping, and
 * reports each step's efficiency along with the product of all of them as an overall efficiency.
 * Every constructor builds the step list. The store-taking constructor also calls getIt on each
 * step with that store, and it is the only path that sets theStore, which outResTableSteps needs
 * before it writes a table. Per-step numbers come from ProtonStep.getResult for a store and bunch
 * index. The query methods either pick one step by name or list position, or multiply all of them.
 * main writes one tab-separated file per store.
 */
package gov.velvetro.controls.applications.osdaphysics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*  This class combines the  ProtonStep's into one whole picture  and 
    provides  overall efficiencies     

       ProtonStep - see for details
            1) ProtonStep for names and formulas to calculate efficencies 
 */

public class ProtonStepEfficiencies {
 
  
  private String theStore = null;
  private List<ProtonStep> theSteps;
  private Util1 utilTmp = new Util1();
  /**
   * Bunches per store, so bunch indices run 0 to 35; outResTableSteps uses the literal 36 for the
   * same count.
   */
  private static final int numBunch = 36;

  public ProtonStepEfficiencies() {
    buildList();
  }

  //  Constructor for 1 Store processing 
  public ProtonStepEfficiencies(String aStore) {
     buildList();
     theStore = aStore;
     // process 
     Iterator<ProtonStep> it = theSteps.iterator();
     ProtonStep s;
     while ((it.hasNext())) {
       s = it.next();
       s.getIt(aStore);
     }
  }
  


  public void printListOfNames() {
    // just print list of names
    int ils = 0;
    Iterator<ProtonStep> it = theSteps.iterator();
    ProtonStep s;
     while ((it.hasNext())) {
       s = it.next();
       System.out.println("Step number  " + ils + "  " + s.getName());
       ils++;
    }
  }

  

  /**
   * Prints each step's result for one store and bunch, then the product of all results as the
   * overall efficiency; the step name follows the step number with no separator.
   */
  public void printListOfNamesAndValues(String aStore, int jb) {
    // print  list of names and values
    int ils = 0;
    double r;
    double rInt = 1.0;
    Iterator<ProtonStep> it = theSteps.iterator();
    ProtonStep s;
     while ((it.hasNext())) {
       s = it.next();
       r = s.getResult(aStore, jb);
       System.out.println("Step number  " + ils + s.getName() + " = " + r);
       rInt = rInt * r;
       ils++;
    }
     System.out.println(" Overall Efficiency " + rInt);
  }

  
  
  /**
   * Returns one slot per step in list order plus a last slot holding the product of all step
   * results, so with ten steps the array has 11 entries and vs[10] is the product; for two steps
   * at 0.9 and 0.8 the last slot would be 0.72.
   */
  public double[] getStepValues(String aStore, int jb) {
    double rInt = 1.0;
    double[] vs = new double[theSteps.size()+1];
    int ils = 0;
    Iterator<ProtonStep> it = theSteps.iterator();
    ProtonStep s;
     while ((it.hasNext())) {
       s = it.next();
         vs[ils] = s.getResult(aStore, jb);
         rInt = rInt * vs[ils];
         ils++;
    }
     vs[theSteps.size()] = rInt;
     return vs;
  }
  
  
  public double getOneStepValue(String aStore, String name, int jb) {
     double r;
     // The name "Overall", in any letter case, returns the product of every step's result for this
     // bunch instead of a single step.
     if(name.equalsIgnoreCase("Overall")) {
       double rInt = 1.0;
       Iterator<ProtonStep> it = theSteps.iterator();
        ProtonStep s;
        while ((it.hasNext())) {
          s = it.next();
          r = s.getResult(aStore, jb);
          rInt = rInt * r;
        }
       return rInt;
     }
     // normal way
    Iterator<ProtonStep> it = theSteps.iterator();
    ProtonStep s;
        while ((it.hasNext())) {
          s = it.next();
          // Takes the first step whose name matches case-insensitively; -1.0 is returned when no
          // step has this name.
          if(s.getName().equalsIgnoreCase(name)) {
            return  s.getResult(aStore, jb);
         }
       }
       return -1.0;
     }
  
  
  /**
   * iList is a zero-based position in the order set by buildList; an index outside 0..size-1 makes
   * List.get throw IndexOutOfBoundsException.
   */
  public double getOneStepValue(String aStore, int iList, int jb) {
    // use order of List   count from 0 to number of list
       ProtonStep s =  theSteps.get(iList);
       return s.getResult(aStore, jb);
       }
 
  
  
  
   /**
    * Same lookup as getOneStepValue by name, but over all 36 bunches: "Overall" gives the
    * per-bunch product over every step, a matching step gives its own per-bunch results, and an
    * unknown name gives 36 entries of -1.0.
    */
   public double[] getOneStepAllValues(String aStore, String name) {
      double[] vs = new double[numBunch];
      if(name.equalsIgnoreCase("Overall")) {
        for(int jb = 0; jb < numBunch; jb++) vs[jb] = 1.0;
         Iterator<ProtonStep> it = theSteps.iterator();
         ProtonStep s;
         while ((it.hasNext())) {
          s = it.next();
          for(int jb = 0; jb < numBunch; jb++) {
            vs[jb] = vs[jb] * s.getResult(aStore, jb);
          }
         }
        return vs;
      }
     // normal way
    Iterator<ProtonStep> it = theSteps.iterator();
    ProtonStep s;
        while ((it.hasNext())) {
          s = it.next();
          if(!s.getName().equalsIgnoreCase(name)) continue;
           for(int jb = 0; jb < numBunch; jb++) {
            vs[jb] =  s.getResult(aStore, jb);
          }
          return vs;
       }
        for(int jb = 0; jb < numBunch; jb++) vs[jb] = -1.0;
       return vs;
     }
  
   /**
    * Per-bunch results of the step at list position iList; the store is passed through to
    * getResult without any check.
    */
   public double[] getOneStepValues(String aStore, int iList ) {
      double[] vs = new double[numBunch];
      //  no checks if it is the only store
      ProtonStep s =  theSteps.get(iList);
      for(int jb = 0; jb < numBunch; jb++) {
        vs[jb] = s.getResult(aStore, jb);
       }
      return vs;
    }
 
   
   /**
    * Builds a header row, one row per bunch 0..35 and a closing row labelled bunch -1 holding each
    * step's average over the 36 bunches. The whole text goes as one string to Util1.spitItOut with
    * the directory and file name.
    */
   public void outResTableSteps(String dirPath, String fileName ) {
   if(theStore == null)  {
     System.out.println(" Must be constructed with a Store ");
     return;
   }
   
    String text =  " Store \t bunchNum";
    ProtonStep s;
    Iterator<ProtonStep> it = theSteps.iterator();
    while ((it.hasNext())) {
      s = it.next();
       text += "\t" + s.getName();
    }
     text += "\t  Overall Booster -> Low Beta";
     text = text + "\n";
     // numerical values
     NumberFormat nf = NumberFormat.getNumberInstance();
     // At most three fraction digits, formatted by the default locale's number instance.
     nf.setMaximumFractionDigits(3);    
     for(int jb = 0; jb < 36; jb++) {
         text = text  +  " " + theStore + "\t " + jb;
          double vv,vOver = 1.0;
         Iterator<ProtonStep> it1 = theSteps.iterator();
         while ((it1.hasNext())) {
           vv = it1.next().getResult(theStore,jb) ;
           text = text + "\t" + nf.format(vv);
           // The row's overall product skips any step value at or below 0.1, so values 0.9, 0.05
           // and 0.8 give 0.72, not 0.036.
           if(vv > 0.1) vOver = vOver * vv;
         }
         text = text + "\t" +  nf.format(vOver);
         text = text + "\n";
     }
       // finish by  bunch num -1 ==  averaged numbers
       text = text  +  " " + theStore + "\t -1 ";
       double vAver, vOver = 1.0;
         Iterator<ProtonStep> it1 = theSteps.iterator();
         while ((it1.hasNext())) {
           vAver = 0.0;
           s =  it1.next();
         // Averages each step over all 36 bunches; the same 0.1 threshold then decides whether the
         // average enters the product.
         for(int jb = 0; jb < 36; jb++) vAver += s.getResult(theStore,jb);
         vAver = vAver/36.;
         text = text + "\t" + nf.format(vAver);
          if(vAver > 0.1) vOver = vOver * vAver;
      }
      text = text + "\t" +  nf.format(vOver);
      text = text + "\n";
 

   utilTmp.spitItOut(dirPath, fileName, text);
   }
  
  
  /**
   * Position in this list fixes the printed step numbers, the index taken by the int overloads and
   * the column order of the table, so inserting or reordering steps shifts all of them. Each
   * ProtonStep gets a name, two device names and two labels.
   */
  private void  buildList() {
    // assebmle nominal sequence of steps
    // create a list
    theSteps = new ArrayList<ProtonStep>(10);
    // Booster -> MI
    theSteps.add(new ProtonStep("Booster->Main Injector","I:P1IWG","B:CHGB15",
      "Inject Protons: Booster to MI","Inject Protons: Booster to MI"));
    // Acceleration in MI
    theSteps.add(new ProtonStep("Main Injector Acceleration","I:P1IWG","I:P1IWG",
      "Accelerate Protons in MI","Inject Protons: Booster to MI"));
    // MI -> TeV
     theSteps.add(new ProtonStep("MI->TeV","C:FBIPNG","I:P1ING",
      "Inject Protons","Inject Protons"));
     // opening helix
    theSteps.add(new ProtonStep("Opening Proton Helix","C:FBIPNG","C:FBIPNG",
      "Proton Injection porch","Inject Protons"));
    // pbars
     theSteps.add(new ProtonStep("Injecting Pbars","C:FBIPNG","C:FBIPNG",
      "Inject Pbars","Proton Injection porch"));
    // up to flattop 
     theSteps.add(new ProtonStep("Ramping TeV","C:FBIPNG","C:FBIPNG",
      "Flattop","Before Ramp"));
    // Flattop -> acc
     theSteps.add(new ProtonStep("Flattop TeV","C:FBIPNG","C:FBIPNG",
      "Flattop","Acceleration"));
     // squeeze -> accel
      theSteps.add(new ProtonStep("Squeezing TeV","C:FBIPNG","C:FBIPNG",
      "Squeeze","Acceleration"));
      // collisions 
     theSteps.add(new ProtonStep("Set Collision","C:FBIPNG","C:FBIPNG",
      "Initiate Collisions","Squeeze"));
    // scraping
   theSteps.add(new ProtonStep("Scraping Beam","C:FBIPNG","C:FBIPNG",
      "Remove Halo","Initiate Collisions"));
  }
  
  
  
  
 
  
  /**
   * With exactly one argument, writes the table for that store only; otherwise it loops over the
   * built-in store list. Each output file is named "r-" plus the store and is written under
   * ddPath.
   */
  public static void main(String[] args) {
    String ddPath =  "C:\\SDA\\data7\\StepEffProton\\";
    if(args.length == 1) {
         ProtonStepEfficiencies e1 = new ProtonStepEfficiencies(args[0]);
         String ffName = "r-"+args[0]+".txt"; 
         e1.outResTableSteps(ddPath,ffName);  
     }
    else {
     String [] goodStores = {"1224","1226","1229","1240","1242","1243","1253","1257",
     "1258","1260","1280","1285","1287","1383","1392","1393","1396","1401","1288",
     "1289","1291","1303","1305","1307","1309","1313","1328","1329","1332","1333",
     "1335","1337","1340","1356","1359","1365","1367","1369","1434","1443","1448",
     "1462","1464","1480","1482","1486","1493","1494","1501","1507","1518","1526",
     "1528","1530","1563","1565","1569","1574","1576","1583","1588","1594","1596",
     "1613","1616","1622","1634","1654","1656","1670","1672","1686","1691","1711",
     "1713","1716","1723","1727","1728","1730","1737","1739","1742","1748","1750",
     "1752","1754","1756","1758","1764","1769","1770","1775","1779","1781","1787",
     "1795","1797","1799","1808","1824","1826"} ;
      int nStB = goodStores.length;
      for(int ist = 0; ist < goodStores.length; ist++) {
         ProtonStepEfficiencies e1 = new ProtonStepEfficiencies(goodStores[ist]);
         String ffName = "r-"+goodStores[ist]+".txt"; 
         e1.outResTableSteps(ddPath,ffName);  
       }
    }
    
  }

}
