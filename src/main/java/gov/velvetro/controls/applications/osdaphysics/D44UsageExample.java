/*
 * Fetches one store's per-bunch momentum-spread readings from D44 and reduces them to one averaged
 * value per bunch, and its main method writes those values as columns of a table. fetchSBDMSData
 * finds a reference time in the store's case data and reads a three-minute window starting one
 * minute after it. Readings below a threshold are dropped, and the rest are averaged per bunch
 * into an OSDAVariable36BunchData held in sbdms. main runs this for protons and antiprotons of
 * each store and appends both results to a ColumnWiseOSDAVariableTable.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class D44UsageExample {
  /**
   * Result of the last fetchSBDMSData call: averaged values for bunch indices 1 and up, the
   * average time, set number 1, and the variable name without its index range. It stays null until
   * a fetch completes.
   */
  OSDAVariable36BunchData sbdms;

  private static final String        ourName = "D44UsageExample";
  private static final String        defaultD44Node = "Backup";

  /**
   * Readings below this are skipped, so the negative placeholder values in the data never reach
   * the average.
   */
  private static final double         minGoodMomentumSpread              = 0.1   ;
                                       
  boolean tableHeader                                                    = true    ;
  /**
   * Reference time in milliseconds; 0 means not yet looked up. Once set by the first fetch, later
   * fetches reuse it and skip the store and case lookup.
   */
  long            timeRemoveHalo   ;
  int       debug = 1;
  int       theIntStore          ;
  boolean   isProton             ;
  String    theD44Node           ;
  Store     theStore             ;
  Case      theCase              ;
  /**
   * Four decimals for both signs, e.g. 0.01234 prints as 0.0123.
   */
  DecimalFormat dFd = new DecimalFormat("####0.0000;-###0.0000");

  public D44UsageExample(int iStore, boolean proton) {
    theIntStore           = iStore;
    isProton              = proton;
    timeRemoveHalo        = 0;
  }

  public void fetchSBDMSData() {
    fetchSBDMSData(defaultD44Node);
  }
  public void fetchSBDMSData(String d44Node) {
    // An empty node name falls back to the default node.
    if(d44Node.equalsIgnoreCase(""))d44Node = defaultD44Node;
    theD44Node = d44Node;
    D44Variable SBDMSD44;
    SBDMSD44  = new D44Variable();
    int      nMinStart = 1;
    // The store is checked only when the time is still unknown, and an invalid store stops the
    // fetch with NoSuchStoreException.
    if(timeRemoveHalo == 0) {
      theStore = new Store(theIntStore);
      if(!theStore.isValid()) {
        NoSuchStoreException e = new NoSuchStoreException(theStore.getName());
        throw e;
      }
      theCase  = new Case("ColliderShot", "Inject Pbars");
      Variable tt1 = new Variable(theCase,"C:CASE");
      Variable caTime = theStore.getValueOfVariable(tt1);
      // The date of the last set of C:CASE, numSets(), is used as the start reference.
      timeRemoveHalo = caTime.getDateInASet(caTime.numSets());
    }
    Date   start = new Date(timeRemoveHalo);
    Calendar aCalendar = Calendar.getInstance();
    aCalendar.setTime(start);
    // Window: a reference time of 10:00 gives start 10:01 and stop 10:03.
    aCalendar.add(Calendar.MINUTE,nMinStart);
    start = aCalendar.getTime();
    int nMinLength = 2;
    aCalendar.add(Calendar.MINUTE,nMinLength);
    Date   stop  = aCalendar.getTime();

    String   vName = "T:SBDPWS[0:36]";
    if(!isProton) vName = "T:SBDAWS[0:36]";
    if (debug > 0) printIt("Store: = " + theIntStore + " Variable: " + vName);

    if (debug > 0) printIt("Start Time = "  +  start );
    if (debug > 0) printIt("End   Time = "  +  stop  );

    try {
      // Fetch failures are only printed, so processing continues with whatever the variable holds.
      SBDMSD44.fetchOnLineData(start  , stop, vName, theD44Node);
    }
    catch(Exception e) {
      printIt("Error in fetching D44 " + vName + " around " + start);
      printIt("Message = " + e.getMessage());
    }
    if(SBDMSD44.hasError())printIt("SBDMSD44 has Error in fetching D44 " + vName + " around " + start);
    if(SBDMSD44.isEmpty()) printIt("No D44 data for " + vName + " around " + start);


    double[][]     momentumSpreadValues   = ((double[][])null);
    long  [][]     timeValues             = ((long  [][])null);

    try {
      momentumSpreadValues   = SBDMSD44.getAllValues();
      timeValues             = SBDMSD44.getAllTimes();
    }
    catch(RuntimeException e) {
      if(debug > 2)e.printStackTrace();
    }


    int nAllDataPoints;
    // Every index must have as many points as the first index. A mismatch throws
    // InconsistentNumberOfPointsException.
    nAllDataPoints = timeValues[SBDMSD44.getFirstIndex()].length;
    sbdms = new OSDAVariable36BunchData();
    double [] variableValues = new double[Constants.getDefaultNumBunches()];
    double averageMomentumSpreadValues = 0;
    long   averageTimeValues           = 0;
    for (int jbb = SBDMSD44.getFirstIndex(); jbb <= SBDMSD44.getLastIndex(); jbb++  ) {
      if (timeValues[jbb].length != nAllDataPoints) {
        InconsistentNumberOfPointsException e = new InconsistentNumberOfPointsException("Wrong number of data points for index " + jbb );
        throw e;
      }
      if (debug > 1) printIt("Bunch, Number of   SBD   MS data Points " + jbb + " " + nAllDataPoints);
      double[]     goodMomentumSpreadValues   = new double[nAllDataPoints];
      long  []     goodTimeValues             = new long  [nAllDataPoints];

      // The sums are reset for each index, so after the loop averageTimeValues belongs to the last
      // index, or is 0 if that index had no good points.
      averageMomentumSpreadValues = 0;
      averageTimeValues           = 0;
      int nGoodDataPoints = 0;
      for (int iDataPoint = 0; iDataPoint < nAllDataPoints; iDataPoint++) {


        if (debug > 2) {
          if(iDataPoint < 10) {
            if(jbb == SBDMSD44.getFirstIndex() && iDataPoint == 0)printIt("Bunch, NPts, Point, Numeric and Text Time and value " +
                                                                          "of SBD MS data Point ");
            String sjbb = String.valueOf(jbb);
            if(jbb < 10) sjbb = " " + sjbb;
            printIt(sjbb                     +  ",     "    + 
                    nAllDataPoints           +  ",     "    + 
                    iDataPoint               +  ", "      + 
                    timeValues[jbb][iDataPoint] + ", "   + 
                    new Date(1000L * timeValues[jbb][iDataPoint]) + ",    "    +
                    dFd.format(momentumSpreadValues[jbb][iDataPoint])
                    );
          }
        }



        // Good points are packed at the front of the good arrays, and nGoodDataPoints counts them.
        if (momentumSpreadValues[jbb][iDataPoint] < minGoodMomentumSpread) continue;   // ignore negative -99 values!!
        goodMomentumSpreadValues[nGoodDataPoints] = momentumSpreadValues[jbb][iDataPoint];
        goodTimeValues[nGoodDataPoints]           = timeValues[jbb][iDataPoint];
        nGoodDataPoints++;
      }

      if (debug > 1) printIt("Bunch, Number of   good     data Points " + jbb + " " + nGoodDataPoints);
      // A bunch with no good points keeps 0 in variableValues.
      if (nGoodDataPoints == 0) continue;   // no good points

      // do the average
      for (int iDataPoint = 0; iDataPoint < nGoodDataPoints; iDataPoint++) {
        averageMomentumSpreadValues += goodMomentumSpreadValues[iDataPoint];
        averageTimeValues           += goodTimeValues[iDataPoint];
      }

      // Example: good values 0.5 and 0.7 give 0.6. Times 100 and 103 give 101, because the time
      // average uses integer division.
      averageMomentumSpreadValues /=  (double) nGoodDataPoints;
      averageTimeValues           /=  (long  ) nGoodDataPoints;
      String sjbb = String.valueOf(jbb);
      if(jbb < 10) sjbb = " " + sjbb;

      if (debug > 1) printIt(sjbb                                        +  ",     "        + 
                             nAllDataPoints                              +  ",     "        + 
                             0                                           +  ", "          + 
                             averageTimeValues                                         + ", "     + 
                             new Date(1000L * averageTimeValues)              + ",    "    +
                             dFd.format(averageMomentumSpreadValues)
                             );

        // Index 0 is not stored; index jbb goes to slot jbb - 1.
        if (jbb == 0)                continue;
        variableValues[jbb - 1] = averageMomentumSpreadValues;
    }
    sbdms.setBunchDataValues(variableValues)  ;
    // Times are in seconds, so they are multiplied by 1000 to get milliseconds.
    sbdms.setDate(1000L * averageTimeValues);
    sbdms.setSetNumber(1);
    String  vn = null;
    // "T:SBDPWS[0:36]" becomes "T:SBDPWS".
    if(vName.indexOf("[") > -1)
      vn =  vName.substring(0,vName.indexOf("["))  ;
    else
      vn =  vName   ;
    sbdms.setOSDAVariableName(vn);
  }

  protected static void printIt(String out){
    System.out.println("From D44UsageExample: " + out);
  }


  public static void main(String[] args) throws IOException 
  {
    
    int      firstStore;
    int      lastStore;
    firstStore = 3326;
    lastStore = 3326;
    Utilities.setInsideFireWall(false);
    boolean isProton                    = true;
    boolean tableHeader                 = true;
    String  tableFile                   = Integer.toString(firstStore) + "_" + Integer.toString(lastStore) + "_sbdmstest_study_v01";

    for(int istore = firstStore; istore <= lastStore; istore++) {
      try {
        D44UsageExample teocp = new D44UsageExample(istore,isProton);
        teocp.fetchSBDMSData();
        D44UsageExample teoca = new D44UsageExample(istore,!isProton);
        teoca.fetchSBDMSData();
        // The table is labelled with the store number and the case's ic value. Only the first
        // store's table prints the header row.
        ColumnWiseOSDAVariableTable  table = new ColumnWiseOSDAVariableTable(Integer.toString(istore),Integer.toString(teocp.theCase.ic),tableHeader);
        if(tableHeader)tableHeader = false;
        // The proton column carries the set number and the antiproton column does not, so each row
        // holds one set number.
        table.appendTable(teocp.sbdms,true);
        table.appendTable(teoca.sbdms,false);
        // verifyOutputFile opens the file in append mode, so every store's rows accumulate in the
        // same file.
        table.printTable(tableFile);
        if (teocp.debug > 3)printIt(teocp.sbdms.toString());
      }
      catch(NoSuchStoreException e) {
        printIt(" " + e);
      }
      catch(RuntimeException     e) {
        printIt(" " + e);
        e.printStackTrace();
      }
    }
  }

}
