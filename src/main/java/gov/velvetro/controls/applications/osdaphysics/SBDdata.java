/*
 * Holds the identifiers of one store, case, owner and detector plus a two-dimensional result
 * array. The four-argument constructor creates Store, Case and Variable objects from them and
 * prints a message when the case is not defined. SimplifiedTeVSBDdata reuses these fields.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.PrintWriter;
import java.util.HashMap;

/*   Class to get SBD data for all  bunches
  */

public class SBDdata {
  
  protected String  theStoreName, theCaseAlias, theOwnerName, theDetectorName, theCaseName;
  
  protected int theDetector;
  
  protected HashMap<String,String> emitInd = new HashMap<String,String>();
  
  protected int  lenArr , lenSet, theStore;
  
  /**
   * The four-argument constructor sets this to a 1 by 1 array; the no-argument constructor leaves
   * it null, which getData then returns.
   */
  protected double theRes[][];
  
  protected boolean status = false;
  
  protected static  String  oFile;
  
  protected static   PrintWriter pWrite;
  
 

 
  public SBDdata() {
  }

  
  
  public SBDdata(int aStore, String aCase, String aCaseOwner, String aDetName) {
  
    theStore = aStore;
    theCaseName = aCase;
    theOwnerName = aCaseOwner;
    theDetectorName = aDetName;
  
    new Store(theStore);
    Case  theCase = new Case(theOwnerName,theCaseName);
    new Variable(theCase, theDetectorName);
    
    // this junk is to decide what to do with it
    theRes = new double[1][1];
 
    if(theCase.isDefined == false) {
      System.out.println(" The Case  is not defined" );
    }
    
 }
  

  
 public int getArrayLength() {return lenArr ;}

  public int getNSets() {return lenSet;}

  public double[][] getData() {
     return theRes;
  }
  
}
