/*
 * Reads bunch width data for one store and case into widthRes, which getWidth returns. It throws
 * NoSuchCaseException when the case is not defined. It takes the variable's set-organised arrays
 * if present, or else places a single array in row 1. Any other variable type prints a message and
 * leaves widthRes null.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

/*   Class to get SBD WIDTH data for all  bunches
 */

public class SimplifiedTeVSBDdata extends SBDdata {
  
  protected double widthRes[][];
 
  protected String widthName;
  
  protected boolean aProt;
 
  /**
   * The flag picks T:SBDPWS when true and T:SBDAWS otherwise. Only the superclass no-argument
   * constructor runs, so the inherited theRes stays null.
   */
  public SimplifiedTeVSBDdata(int aStore, String aCase, String aCaseOwner, boolean aPart ) {
    //  protons - true    pbars - false 
    aProt = aPart;
    theStore = aStore;
    theCaseName = aCase;
    theOwnerName = aCaseOwner;
    String theBaseName = "";
    
    // check 
    Store s =  new Store(theStore);
    Case theCase = new Case(theOwnerName,theCaseName);
    if( theCase.isDefined == false) {
      System.out.println(" The Case  is not defined" );
      NoSuchCaseException e = new  NoSuchCaseException("The case is not defined");
      throw e;
    }
    
    
    Variable widthVar = new Variable(theCase, "T:SBDPWS");
    if(!aProt) widthVar = new Variable(theCase, "T:SBDAWS");
    Variable findVar = s.getValueOfVariable(widthVar);
    if(findVar.isArrayInSets()) {
       widthRes = findVar.getValsArrayInSets();
     }
     else if(findVar.isArray())  {
       widthRes = new double[2][lenArr];
       widthRes[1] = findVar.getValsArray();
     }
     else {
       System.out.println(" The package supports only array type of variables");
       return;
     }
   }
  
  
  
  
 
  
  
  public double[][] getWidth() {return widthRes;}
  
}
