/*
 * Builds a fixed-width text table one column at a time, keeping a row buffer for a header, one
 * line per bunch, and two trailing lines for each column's average and RMS. The constructor writes
 * the store, case and bunch labels into every row. Each appendTable call then adds one variable's
 * formatted values across all rows, and the printTable overloads write the rows to a file, a
 * stream or a timestamped file. Variables come singly or from a map of named per-set data, where a
 * missing set is filled with NaN so the columns stay aligned.
 */
package gov.velvetro.controls.applications.storephysics;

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

public class ColumnWiseOSDAVariableTable {
  final static private String ourName = "ColumnWiseOSDAVariableTable";
  /**
   * Static, so setDebug on any instance changes logging for all of them; higher values print more
   * detail.
   */
  static private int debug = 0;

  /**
   * One header row, one row per default bunch, then the average and RMS rows.
   */
  private StringBuffer[] toPrint = new StringBuffer[Constants.getDefaultNumBunches()+3];
  
  private boolean tableInitialized = false;
  private boolean printTableHeader = false;
  /**
   * Remembers column names already added, so a variable is never written twice.
   */
  private HashSet<String> appendedNames = new HashSet<String>();
  private String theStoreNameString;
  private String theCaseAliasString;
  
  private String oFile;
  private PrintWriter pWrite;
  
  public ColumnWiseOSDAVariableTable(String storeNumberString, String caseAliasString, boolean header) {
    if(debug>2) printIt(" initializing table ");
    printTableHeader = header;
    theStoreNameString = storeNumberString;
    theCaseAliasString = caseAliasString;
    
    // Row ind + 1 is filled, so ind = -1 gives the header and every later row gets a bunch label.
    // Bunch numbers under 10 get a leading space so the labels share one width. The last two rows,
    // which later hold the average and RMS, are labelled with the two numbers after the final
    // bunch.
    for(int ind = -1; ind<toPrint.length-1; ind++) {
      toPrint[ind+1] = new StringBuffer(25);
      if(ind==-1) {
        toPrint[ind+1].append("Store  Case Bunch");
      }
      else if(ind>-1) {
        toPrint[ind+1].append(theStoreNameString+".0 "+theCaseAliasString+".0 ");
        if(ind<10) {
          toPrint[ind+1].append( " "+ind+".0");
        }
        else {
          toPrint[ind+1].append( ind +".0");
        }
      }
    }
    tableInitialized = true;
  }

  private String generateOutputFileName() {
    Date today = new Date();
    String pattern = "yyyyMMddHHmmss";
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    String ts = sdf.format(today);
    // Spaces in the case alias become underscores, and a timestamp to the second follows ".out_",
    // so two names can match only within the same second.
    return(ourName+"_"+theStoreNameString+"_"+theCaseAliasString.replace(' ','_')+".out"+"_"+ts);
  }

  public static PrintWriter verifyOutputFile(String oFile) throws IOException {
    PrintWriter pWrite = null;
    try {
      File file = new File(oFile);
      if(debug>1) printIt(" Creating file: "+oFile+"; exists? "+file.exists());
      // Opens in append mode with auto-flush, so each println reaches the file at once and
      // repeated runs to the same file add to it.
      pWrite = new PrintWriter(new BufferedWriter( new FileWriter(file, true)), true);
    } catch (java.io.IOException e) {
      // Any non-negative debug level logs the failure before the exception is rethrown to the
      // caller.
      if(debug>-1) printIt(" Unable to create file: "+ oFile);
      if(debug>-1) printIt(" "+e);
      throw e;
    }
    return(pWrite);
  }

  protected static void printIt(String out) {
    System.out.println("From2 "+ourName+": "+out);
  }

  protected static void printIt(String oFile, String out) throws IOException {
    // Opens a new appending writer on every call.
    PrintWriter pWrite = verifyOutputFile(oFile);
    pWrite.println("From3 "+ourName+": "+out);
  }

  public void printTable(String oFile) throws IOException {
    if(debug>2)printIt(" oFile "+oFile);
    pWrite = verifyOutputFile(oFile);
    printTable(pWrite);
  }

  public void printTable(OutputStream os) throws IOException {
    if(debug>2)printIt(" os "+os);
    pWrite = new PrintWriter(os, true);
    printTable(pWrite);
  }

  public void printTable() throws IOException {
    // The generated name is kept in oFile and the writer in pWrite.
    oFile = generateOutputFileName();
    pWrite = verifyOutputFile(oFile);
    printTable(pWrite);
  }

  public void printTable(PrintWriter pWrite) {
    if(debug>2)printIt("printing table to "+pWrite);
    if(debug>2)printIt("toPrint[0]:"+toPrint[0]+".");
    // Row 0 holds the column names, so it is written only when requested; the data rows follow in
    // order.
    if(printTableHeader) pWrite.println(toPrint[0]);
    for(int i=1;i<toPrint.length;i++) {
      pWrite.println(toPrint[i]);
    }
  }

  public void setDebug(int dbg) {
    debug = dbg;
  }

  public int getDebug() {
    return(debug);
  }
  
  public void appendAllVariablesToTable(BunchDataHash variables, int set) {
    boolean printSetNumber = false;
    appendAllVariablesToTable(variables.setDataHashForVariables, set, printSetNumber);
  }
  
  public void appendAllVariablesToTable(BunchDataHash variables, int set, boolean printSetNumber) {
    appendAllVariablesToTable(variables.setDataHashForVariables, set, printSetNumber);
  }

  public void appendAllVariablesToTable(HashMap<String,Vector<BunchData>> variableDataHolderHash, int set) {
    boolean printSetNumber = false;
    appendAllVariablesToTable(variableDataHolderHash, set, printSetNumber);
  }

  public void appendAllVariablesToTable(HashMap<String,Vector<BunchData>> variableDataHolderHash, int set, boolean printSetNumber) {
    String[] variablesToPrint = BunchDataHash.extractVariableNames(variableDataHolderHash);
    for(int nv=0;nv<variablesToPrint.length;nv++) {
      appendVariableToTable(variablesToPrint[nv], variableDataHolderHash, set, printSetNumber);
      // Only the first column may carry the set label, because the flag is cleared after the first
      // variable.
      printSetNumber = false;
    }
  }
  
  public void appendVariableToTable(String var, HashMap<String,Vector<BunchData>>variableDataHolderHash, int set, boolean printSetNumber) {
    // When the map holds fewer sets than requested and the set is not 0, a NaN column under the
    // variable's name is appended instead, so the table keeps one column per variable. Example:
    // asking for set 3 when only 2 exist gives a NaN column.
    if(BunchDataHash.getNumberOfSets(variableDataHolderHash.get(var)) < set && set!=0) {
      // the requested set is missing: fill the column with NaN
      double[] variableValues = new double[Constants.getDefaultNumBunches()];
      int[] variableQuality = new int[Constants.getDefaultNumBunches()];
      for(int nTeVBunch=0;nTeVBunch<Constants.getDefaultNumBunches();nTeVBunch++) {
        variableValues[nTeVBunch] = Double.NaN;
        variableQuality[nTeVBunch] = 0;
      }
      EmittanceData ed = new EmittanceData();
      ed.setDevice(var);ed.setData(variableValues);
      appendTable(ed, printSetNumber);
    }
    else {
      appendTable(BunchDataHash.getData(variableDataHolderHash.get(var), set), printSetNumber);
    }
  }
  
  public void appendTable(BunchData eData) {
    // This single-variable form puts the set label in the header by default.
    appendTable(eData, true);
  }
  
  public void appendTable(BunchData eData, boolean printSetNumber) {
    // Colons become underscores in the column name, so two devices that differ only there count as
    // the same name.
    String OSDAVariableName = eData.getDevice().replace(':','_');
    if(debug>0) printIt(" appending table with variable /"+OSDAVariableName+"/");
    if(debug>3)
      printIt(" appending table with eData "+eData);
    // A name that has already been appended to this table is skipped.
    if(!appendedNames.add(OSDAVariableName)) {
      if(debug>0) printIt(" variable "+OSDAVariableName+" had already been appended! will skip it now");
      return;
    }
    DecimalFormat dFd = new DecimalFormat("0.0000000E00");
    EmittanceData theValuesForTable = new EmittanceData(eData);
    // Pads the header name to 13 characters; a longer name gets no padding, since the loop does
    // not run for zero or less.
    int aflength = 13-OSDAVariableName.length();
    if(printSetNumber) {
      toPrint[0].append(" Set  "+OSDAVariableName);
    }
    else {
      toPrint[0].append(" "+OSDAVariableName);
    }
    for(int nspace=0;nspace<aflength;nspace++) {
      toPrint[0].append(" ");
    }
    // Entry i goes to row i + 1; the entry count must equal the default bunch count for the
    // average and RMS to land on their own rows.
    for(int ind = 0; ind<theValuesForTable.length(); ind++) {
      String tmp = dFd.format(theValuesForTable.index(ind));
      // The format writes "-" only for negatives, so positives get a leading space, and an
      // exponent without "E-" is one character shorter, so a trailing space follows. Example: 12.5
      // gives "1.2500000E01", padded to " 1.2500000E01 ", and 0.001 gives " 1.0000000E-03"; both
      // are 14 characters.
      if(!tmp.startsWith("-")) tmp = " "+tmp;
      if(tmp.indexOf("E-")<0) tmp+=" ";
      toPrint[ind+1].append(tmp);
    }
    // average and RMS go on the two rows after the last bunch
    String tmp = null;
    // The average and RMS get the same padding, so the two trailing rows line up with the bunch
    // rows.
    tmp = dFd.format(theValuesForTable.getAverage());
    if(!tmp.startsWith("-")) tmp = " "+tmp;
    if(tmp.indexOf("E-")<0) tmp+=" ";
    toPrint[theValuesForTable.length()+1].append(tmp);
    tmp = dFd.format(theValuesForTable.getRMS());
    if(!tmp.startsWith("-")) tmp = " "+tmp;
    if(tmp.indexOf("E-")<0) tmp+=" ";
    toPrint[theValuesForTable.length()+2].append(tmp);
  }

  public static void main(String[] args) throws java.io.IOException {
  }
}
