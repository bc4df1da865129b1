package gov.velvetro.controls.applications.osdaphysics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 *  <p>this class creates a table with columns where each column contains the data of a single variable. Bunch numbers identify rows of the table.
 *  The first rows of the table correspond to the TeV bunches, followed by a row containing the average and the last row with the
 *  sigma.
 *  </p>
 */

public class ColumnWiseOSDAVariableTable {
  private static final String ourName = "ColumnWiseOSDAVariableTable";

  /**
   * This is static, so setDebug on any instance changes the logging level of every table.
   */
  private static int debug = 0;

  private static String datePattern = "yyyy MM dd HHmm ss"; 
  private static SimpleDateFormat sdFormat      = new SimpleDateFormat(datePattern);

  /**
   * Row 0 is the header, rows 1 to N hold the bunches, row N+1 holds the average and row N+2 the
   * sigma, where N is Constants.getDefaultNumBunches().
   */
  private        StringBuffer[] toPrint             = new  StringBuffer[Constants.getDefaultNumBunches() + 3];
  private        boolean       tableInitialized = false;
  private        boolean       printTableHeader = false;
  private        HashSet<String> appendedNames  = new HashSet<String>();

  private        String theStoreNameString;
  private        String theCaseAliasString;
  private        String oFile;
  private        PrintWriter pWrite;

  public ColumnWiseOSDAVariableTable(String storeNumberString, String caseAliasString, boolean header) {
    if (debug > 2) printIt(" initializing table ");
    printTableHeader  = header;
    theStoreNameString = storeNumberString;
    theCaseAliasString = caseAliasString;
    // Row ind+1 is labelled with bunch number ind, so the average and sigma rows get the labels N
    // and N+1. Numbers below 10 get a leading blank so every label has the same width, e.g. " 5.0"
    // and "12.0".
    for (int ind = -1; ind < toPrint.length - 1; ind++) {
      toPrint[ind + 1] = new StringBuffer(25);
      if (ind == -1) {
        toPrint[ind + 1].append("Store  Case Bunch");
      }
      else if (ind > -1) {
        toPrint[ind + 1].append(theStoreNameString + ".0 " + theCaseAliasString + ".0 ");
        if( ind < 10) toPrint[ind + 1].append(" " + ind + ".0");
        else          toPrint[ind + 1].append(     ind + ".0");
      }
    }
    tableInitialized = true;
  }

/**
generates default output file name
<p>
store name and case alias without blanks <br>
and followed by time string
</p>
*/
private String generateOutputFileName(){
  Date today = new Date();
  String pattern = "yyyyMMddHHmmss";
  SimpleDateFormat sdf = new SimpleDateFormat(pattern);
  String ts = sdf.format(today);
  // The timestamp has one-second resolution, so two calls within the same second give the same
  // name and both tables end up in one appended file.
  return "ColumnWiseOSDAVariableTable_" + theStoreNameString + "_" + theCaseAliasString.replace(' ','_') + ".out_" + ts;

}

  public static PrintWriter verifyOutputFile(String oFile) throws IOException {
    try {
      File file         = new File(oFile);
      if(debug > 1)printIt(" Creating file: " + oFile + "; exists? " + file.exists());
      // The file is opened in append mode, so an existing file is extended rather than replaced.
      // Autoflush makes each println reach the file without closing the writer.
      PrintWriter pWrite  = new PrintWriter(new BufferedWriter(new FileWriter(file, true)), true);
      return pWrite;
    }
    catch(IOException e) {
      // The failure is logged unless debug is set below zero, and is always rethrown.
      if (debug > -1) printIt(" Unable to create file: " + oFile);
      if (debug > -1) printIt(" " + e);
      throw e;
    }
  }

  protected static void printIt(String out) {
    System.out.println("From ColumnWiseOSDAVariableTable: " + out);
  }

  protected static void printIt(String oFile, String out) throws IOException {
    // Every call opens a new appending writer on the file.
    PrintWriter pWrite = verifyOutputFile(oFile);
    pWrite.println("From ColumnWiseOSDAVariableTable: " + out);
  }

  public void printTable(String oFile) throws IOException {
    if (debug > 2) printIt(" oFile " + oFile);
        pWrite = verifyOutputFile(oFile);
    printTable(pWrite);
  }

  /**
  prints table to the OutputStream
  */
  public void  printTable(OutputStream os) throws IOException {
    if (debug > 2) printIt(" os " + os);
    pWrite = new PrintWriter(os, true);
    printTable(pWrite);
  }

  /**
  prints table to default output file:
  store name and case alias without blanks <br>
  and followed by time string
  */

  public void  printTable() throws IOException {
    oFile = generateOutputFileName();
    pWrite = verifyOutputFile(oFile);
    printTable(pWrite);
  }

  public void printTable(PrintWriter                        pWrite) {
    if (debug > 2) printIt("printing table to " + pWrite);
    if (debug > 2) printIt("toPrint[0]:"        + toPrint[0] + ".");
    // Only the header row is optional, so tables for several stores can be appended under a single
    // header.
    if(printTableHeader)pWrite.println(toPrint[0]);
    for (int i = 1; i < toPrint.length; i++) pWrite.println(toPrint[i]);
  }


  public   void   setDebug(int dbg) {
    debug = dbg;
  }

  public   int   getDebug() {
    return(debug);
  }


/**
appends to table the variables in a OSDAVariable36Bunch as the Nth set
*/
  public void appendAllVariablesToTable(OSDAVariable36Bunch variables, int set) {
    boolean printSetNumber = false;
    appendAllVariablesToTable(variables.mainVariableDataHolderHash, set, printSetNumber);
  }

/**
appends to table the variables in a OSDAVariable36Bunch as the Nth set
*/
  public void appendAllVariablesToTable(OSDAVariable36Bunch variables, int set, boolean printSetNumber) {
    appendAllVariablesToTable(variables.mainVariableDataHolderHash, set, printSetNumber);
  }

/**
appends to table the variables in a variableDataHolderHash as the Nth set
*/
  public void appendAllVariablesToTable(HashMap<String, Vector<EmittanceData> > variableDataHolderHash  , int set) {
    boolean printSetNumber = false;
    appendAllVariablesToTable(variableDataHolderHash, set, printSetNumber);
  }

/**
appends to table the variables in a variableDataHolderHash as the Nth set
*/
  public void appendAllVariablesToTable(HashMap<String, Vector<EmittanceData> > variableDataHolderHash  , int set, boolean printSetNumber) {

    String[]   variablesToPrint      = OSDAVariable36Bunch.extractVariableNames(variableDataHolderHash);
    for (int nv = 0; nv < variablesToPrint.length; nv++) {
      appendVariableToTable(variablesToPrint[nv], variableDataHolderHash, set, printSetNumber); // append it
      // Only the first variable's column carries the set number, so each set block shows it once,
      // at its left.
      printSetNumber = false; // do not print set number again!
    }

  }


/**
appends to table the variable var corresponding to the 'set'th set of data
 <br>
 check if the variable has that many sets
 <br>
 if not then fill with constant values NaN and zero quality
*/
  public void appendVariableToTable(String var, HashMap<String, Vector<EmittanceData> > variableDataHolderHash , int set, boolean printSetNumber) {
    // A variable with fewer than set sets still gets a column of NaN values with zero quality,
    // which prints as NO_TABLE_DATA. Set 0 always reads the stored data.
    if(OSDAVariable36Bunch.getNumberOfSets(variableDataHolderHash.get(var)) < set && set != 0 ) {
      double []   variableValues = new double[Constants.getDefaultNumBunches()];
      int    []   variableQuality = new    int[Constants.getDefaultNumBunches()];
      for (int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++) {
        variableValues[nTeVBunch] = Double.NaN;
        variableQuality[nTeVBunch] = 0;
      }
      EmittanceData ed = new EmittanceData();
      ed.setOSDAVariableName(var);
      ed.setSetNumber(set);
      ed.setBunchDataValues(variableValues);
      ed.setBunchDataQuality(variableQuality);

      appendTable(ed,printSetNumber);                          // append it empty
    }
    else {
      appendTable(OSDAVariable36Bunch.getData(variableDataHolderHash.get(var), set),printSetNumber); // append it
    }
  }


/**
appends to table the variable defined by OSDAVariable36BunchData
*/
  public void appendTable(OSDAVariable36BunchData eData) {
    appendTable(eData,true);
  }

/**
appends to table the variable defined by OSDAVariable36BunchData
*/
  public void appendTable(OSDAVariable36BunchData eData,boolean printSetNumber) {
    double NO_TABLE_DATA    = -9.87654321e9;
    double ERROR_TABLE_DATA = -1.23456789e9;

    // Colons become underscores, e.g. "T:SBDPWS" is written as "T_SBDPWS".
    String OSDAVariableName = eData.getOSDAVariableName().replace(':','_');
    if(debug > 0)printIt(" appending table with variable /" + OSDAVariableName + "/");
    if(debug > 3)printIt(" appending table with eData " + eData);
    // A name that has already been appended to this table is skipped.
    if(!appendedNames.add(OSDAVariableName)) {
      if(debug > 0)printIt(" variable " + OSDAVariableName + " had already been appended! will skip it now");
      return;
    }
    DecimalFormat dFd       = new DecimalFormat("0.0000000E00");
    double []   theValuesForTable = new double[Constants.getDefaultNumBunches() + 2];
    double [] theValues           = eData.getBunchDataValues();
    // The first N entries are the bunch values, followed by the average and then the sigma;
    // theValues must hold at least N entries.
    for (int i = 0; i < Constants.getDefaultNumBunches(); i++) { theValuesForTable[i] = theValues[i]; }
    theValuesForTable[Constants.getDefaultNumBunches()    ] = eData.getBunchDataAverage();
    theValuesForTable[Constants.getDefaultNumBunches() + 1] = eData.getBunchDataSigma()  ;

    // Header cells are one blank, the name, then 13 minus its length blanks, so 14 characters in
    // all. A name longer than 13 gets no padding and pushes the header out of line.
    int aflength = 13 - OSDAVariableName.length();
    for (int ind = -1; ind < toPrint.length - 1; ind++) {
      if (ind == -1) {
        if(printSetNumber)toPrint[ind + 1].append(" Set  " + OSDAVariableName );
        else              toPrint[ind + 1].append(" "      + OSDAVariableName );
        for (int nspace = 0; nspace < aflength; nspace++) { toPrint[ind + 1].append(" ");}
      }
      else if (ind > -1) {
        if(printSetNumber) {
          // The set cell is 6 characters wide, the same as " Set  " in the header, e.g. "  5.0 "
          // and " 12.0 ".
          if( eData.getSetNumber() < 10) toPrint[ind + 1].append("  " + eData.getSetNumber() + ".0 ");
          else                           toPrint[ind + 1].append(" "  + eData.getSetNumber() + ".0 ");
        }
        if (debug > 3) printIt(" ind " + ind);
        // These replacements change only the local copy, so eData is untouched. NaN becomes
        // NO_TABLE_DATA and infinity becomes ERROR_TABLE_DATA, so every cell holds a number.
        if(Double.isNaN(     theValuesForTable[ind]))theValuesForTable[ind] = NO_TABLE_DATA;
        if(Double.isInfinite(theValuesForTable[ind]))theValuesForTable[ind] = ERROR_TABLE_DATA;
        String tmp = dFd.format(theValuesForTable[ind]);
        // These pads make every cell 14 characters wide, matching the header. "1.2345678E03" gets
        // one blank in front for the missing sign and one after for the missing exponent minus,
        // while "-1.2345678E-03" gets none. A three-digit exponent makes the cell wider.
        if(!tmp.startsWith("-"))tmp = " " + tmp;
        if(tmp.indexOf("E-") < 0)tmp = tmp + " ";
        toPrint[ind + 1].append(tmp);
      }
    }
  }


  public static void main(String[] args) throws IOException 
  {
  
}
}
