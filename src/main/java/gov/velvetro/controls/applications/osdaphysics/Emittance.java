/*
 * Builds the raw emittance for one accelerator, detector and plane from Store front-end data.
 * fetchFrontEndDataForRawEmittance gets one or two raw variable names, registers them with the
 * case, fetches and processes them, then fills rawEmittanceDataHolder. With one variable it copies
 * each set. With a matching pair that both have sets it averages them and tags every averaged set
 * with the first name; if only one of the pair has sets, it copies that one's sets. A fetched flag
 * set at the end makes later calls return false without refetching; main runs the fetch for one
 * store and case and writes each set to a table file.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

//********************************** Emittance **********************************
/** Class Emittance represents the emittance derivative of the <code>AcceleratorCaseStore</code>
 * for a given accelerator, detector and plane (horizontal or vertical).
 * The raw emittance data are fetched from the Store front end; when two raw emittance
 * variables are available and both have sets, their data are averaged.
 */
public class Emittance extends AbstractEmittance implements EmittanceInterface {

    private static final String ourName = "Emittance";

    public Emittance( Store aStore, AccelerationState aState, 
                      int aDetector, int anEmittanceType) {
    	
	super (aStore, aState, aDetector, anEmittanceType);
	
    }

   public Emittance( Store aStore, Case aCase, int anAccelerator,
                      int aDetector, int anEmittanceType, 
		      boolean aProton) {
        
	super (aStore, aCase, anAccelerator, aDetector, anEmittanceType, aProton);
	
    }
   
   /**
    * Static so that main, which has no instance, can use it; the prefix marks which class printed
    * the line.
    */
   protected static void printIt(String out) {System.out.println("From Emittance: "+out);}
    
   public boolean fetchFrontEndDataForCorrectedEmittance() {

   	return false;
       
   }
   /** Fetches data from the Store front end
    */
   public boolean fetchFrontEndData() {
       // Delegates to the raw fetch, so it shares that method's one-time flag and the exceptions
       // it throws.
       return fetchFrontEndDataForRawEmittance();
   }
   
   /** Fetches data from the Store front end
    */
   public boolean fetchFrontEndDataForRawEmittance() {

      boolean ok = false;
      
      // A repeated call returns false even though data are present, so true is seen only from the
      // call that actually filled the holder.
      if (frontEndDataForRawEmittanceFetched) return ok;

      theCase.getCaseAlias();
 
      theCase.getOwner();

      if (debug > 1) {
         printIt("In Emittance :");
         printIt(" theAccelerator: "+ getAcceleratorName()); 
         printIt(" theDetector: "+ getDetectorName()); 
      } 

      // Sized for two names because the branches below accept only one or two; any other count
      // throws.
      Vector<String> rawEmittanceOSDAVariableNames = new Vector<String>(2, 1);

      // resolveVariable fills the vector, and every branch below is chosen by the size it leaves.
      resolveVariable(rawEmittanceOSDAVariableNames);
      
      // Consistency check
      if (rawEmittanceOSDAVariableNames.size() == 0) {
         // An empty result stops here, before anything is registered or fetched, so the fetched
         // flag stays false.
         IllegalArgumentException e = new IllegalArgumentException("No variables to fetch found for this argument combination in case "
	                                                            +theCase.name+" "+theCaseAlias);
         throw e;
      }

      registerVariables(mainVariableHash, rawEmittanceOSDAVariableNames, theCase);

      // ok only reports the fetch; the checks below can still throw after it returns true.
      ok = fetchAndProcessVariables();
      
      int fsn = 0;

      if (rawEmittanceOSDAVariableNames.size() == 2) {
         String avn1 = rawEmittanceOSDAVariableNames.get(0);
         int avn1l = avn1.length();
	 if ( debug > 2 ) printIt((new StringBuilder(" variable 1 ")).append(avn1).toString());
         String avn2 = rawEmittanceOSDAVariableNames.get(1);
         int avn2l = avn2.length(); 
	 if ( debug > 2 ) printIt((new StringBuilder(" variable 2 ")).append(avn2).toString());
	 // A pair is accepted only as 02 with 04 or 03 with 05, in either order. Both names are cut at
	 // the first name's length minus two, so with equal-length names this reads their last two
	 // characters: names ending 02 and 04 pass, while 02 and 05 reach the exception below.
	 if ((avn1.substring(avn1l-2).equals("02") && avn2.substring(avn1l-2).equals("04"))
	  || (avn2.substring(avn1l-2).equals("02") && avn1.substring(avn1l-2).equals("04"))
	  || (avn1.substring(avn1l-2).equals("03") && avn2.substring(avn1l-2).equals("05"))
	  || (avn2.substring(avn1l-2).equals("03") && avn1.substring(avn1l-2).equals("05"))) {

             int nsvn1 = getNumberOfSets(avn1);

             int nsvn2 = getNumberOfSets(avn2);

             // Averaging happens only when both variables have at least one set; otherwise the
             // sets of one variable are used alone.
             if (nsvn1 > 0 && nsvn2 > 0) {

                averageTwoDataHolders(rawEmittanceDataHolder, 
	                              mainVariableDataHolderHash.get(avn1),
	    			      mainVariableDataHolderHash.get(avn2)); 
             					      
                // The count comes from the first variable, and each averaged set is written back
                // at Vector index nsn, so positions 1 to fsn are replaced and carry the first
                // variable's name.
                fsn = getNumberOfSets(avn1);
                for (int nsn = 1; nsn <= fsn; ++nsn) {
                    EmittanceData tmpe = getData(rawEmittanceDataHolder, nsn);
		    tmpe.setOSDAVariableName(avn1);
		    rawEmittanceDataHolder.setElementAt(tmpe, nsn);
                }
	    }
	    // Use the sets of whichever variable has any
	    else {
	        // Reached when at least one count is zero or less. If the first has none, the second
	        // is used; if both have none, fsn is below 1 and NoSetsForVariableException is thrown.
	        String variableWithSets = avn1; 
		
	        if (nsvn1 == 0)  variableWithSets = avn2;

                fsn = getNumberOfSets(variableWithSets);
		
	        if (fsn < 1) {
                    NoSetsForVariableException e = 
	       	    new NoSetsForVariableException("No sets for "+variableWithSets);
         	    throw e;
	        }
                else {
                    for (int nsn = 1; nsn <= fsn; ++nsn) {
                        // Sets are appended after whatever the holder already contains, unlike the
                        // averaged branch, which replaces them in place.
                        rawEmittanceDataHolder.add(getData(variableWithSets, nsn));
                    }
                }
	    }
         }
         else
         {
            // Two names that do not form one of the accepted suffix pairs.
            IllegalArgumentException e = new IllegalArgumentException(" Unexpected variables "+avn1+","+avn2);
             throw e;
         } 
      }
      else if ( rawEmittanceOSDAVariableNames.size() == 1 ) {
    	   // With a single variable there is nothing to average: its sets are copied one by one,
    	   // and it must have at least one.
    	   String avn1 = rawEmittanceOSDAVariableNames.get(0);
    	   fsn = getNumberOfSets(avn1);
    	   if (fsn < 1) {
    		   NoSetsForVariableException e = 
    			   new NoSetsForVariableException("No sets for "+avn1);
    		   throw e;
    	   }
    	   else {
    		   for (int nsn = 1; nsn <= fsn; ++nsn) {
    			   rawEmittanceDataHolder.add(getData(avn1, nsn));
    		   }
    	   }
      }
      else {
       	// Reached only with more than two names, since zero was rejected above.
       	IllegalArgumentException e = 
          new IllegalArgumentException(" Inconsistent number of raw emittance variables "+
	                               rawEmittanceOSDAVariableNames.size());
        throw e;   
      } 
      
      
      if (debug > 2) {
  	    printIt(" rawEmittanceDataHolder.size() "+rawEmittanceDataHolder.size());
	    printIt(" getNumberOfRawDataSets()      "+getNumberOfRawDataSets());
      }
      // Set only after a branch finished without throwing, so a failed fetch can be tried again on
      // the same object.
      frontEndDataForRawEmittanceFetched = true;
      return ok;
   }
   

   //**********************************************************************************
   //                                 M A I N
   //**********************************************************************************
   public static void main(String args[]) throws IOException {
      Utilities.setInsideFireWall(false);
      System.out.println();
      String anOwner = "ColliderShot";
      int aType = 1025;
      int anAccelerator = 30011;
      int aDetector = 20002;
      boolean aProton = true;
      Case aCase = null;
      Emittance em = null;
      Store aStore = null; 
      
      int firstStore = 2997;
      int lastStore = 2997;
      
      boolean ok;
      
      boolean tableHeader = true;

      String tableFile = "2997_h6fw_test";
      
      // Both bounds are equal, so exactly one store is processed.
      for (int istore = firstStore; istore <= lastStore; ++istore ) {
     
         aStore = new Store(istore);
	 aStore.debug = false;

      printIt(" Store:     "+aStore.getName()+"   "+sdFormat.format(new Date()));
      // Only iCase 6 is run; every other value in 4 to 28 is skipped by the continue that follows.
      for ( int iCase = 4; iCase < 29; iCase++)
      {if (iCase != 6) continue;
      printIt(" Before Case:   "+iCase+" "+sdFormat.format(new Date())); 
       aCase = new Case(anOwner, iCase);
       anAccelerator = 30011;
       try {	

          em = new Emittance(aStore, aCase, anAccelerator, aDetector, aType, aProton);
	  
printIt(" After Emittance:  "+sdFormat.format(new Date()));		 

	  ok = em.fetchFrontEndDataForRawEmittance();
	  
printIt(" After fetchFron.. "+sdFormat.format(new Date()));  
         printIt(" fetch ok? "+ok);
	 int ns = em.getNumberOfRawDataSets();
         printIt(" numberOfSets = "+ns);
	 // A case with no sets skips to the next case, which also skips the end-of-case print.
	 if (ns < 1) continue;
	 for (int nsn = 1; nsn <= ns; ++nsn) {
             // A new table is built for every set, but only the first table of the whole run gets
             // a header; each set is then printed to tableFile.
             ColumnWiseOSDAVariableTable table = new ColumnWiseOSDAVariableTable(em.theStoreName, em.theCaseAlias, tableHeader);
	     if (tableHeader) tableHeader = false;
	     if (debug > 0) printIt (" Set Date      "+sdFormat.format(new Date(em.getSetDate(nsn))));
	     table.appendTable(em.getRawData(nsn));
	     table.printTable(tableFile);
         }
      }
      catch (NoSuchStoreException e) {
         printIt(" "+e); 
         break;
      }
      catch (RuntimeException e) {
         printIt(" "+e); 
         e.printStackTrace();
         continue;
      }printIt(" At the case end:  "+sdFormat.format(new Date())); }
      }
  
  
  

   }

}
