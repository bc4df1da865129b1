/*
 * Runs a flying-wire emittance study over a fixed range of stores and prints one table per
 * measurement set into a single output file. Each TeVFW150EmittanceStudy instance picks its
 * variable list from the inherited isProton flag and emittance type and registers it. It then runs
 * the inherited fetch and correction calls in a fixed order. Two static helpers turn the
 * bunch-length sets of a horizontal study into derived per-bunch dp/p sets and E17 horizontal
 * emittance sets. They keep index 0 as an empty placeholder so that array indices match set
 * numbers. main repeats this for the Inject Pbars and Before Ramp cases, for protons and
 * antiprotons, horizontally and vertically.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.util.Vector;

public class TeVFW150EmittanceStudy extends TeVEmittance {

	/**
	 * Detector type passed by main to all four studies of each case, the 1026 vertical ones
	 * included.
	 */
	private final static int HORIZONTAL_FLYING_WIRE_DETECTOR = 20002;
	private final static String ourName = "TeVFW150EmittanceStudy";
	
	/**
	 * Passes all four arguments unchanged to TeVEmittance. isProton, theEmittanceType, theCase and
	 * mainVariableHash, which defineAndRegisterVariables reads, are inherited fields.
	 */
	public TeVFW150EmittanceStudy(
		Store aStore,
		AccelerationState theAcceleratorState,
		int theDetectorType,
		int theEmittanceType) {
		super(aStore, theAcceleratorState, theDetectorType, theEmittanceType);
	}
	
    /**
     * Only read by the final message in main. At its value of 0 the test debug > -1 holds, so that
     * message prints.
     */
    private static int debug = 0;
    
    /***************************************************** printIt ******************************/

    protected static void printIt(
        String out)
    {
         // Every message is prefixed with the class name, for example "From
         // TeVFW150EmittanceStudy:  Store: ...".
         System.out.println("From " + ourName + ": " + out);
    }
    
    /*********************************** defineAndRegisterVariables() ***************************/
    
    public void defineAndRegisterVariables ( ) 
    {
    	// Starts with room for 15 names and grows one slot at a time. The proton horizontal list
    	// reaches 18 names once T:SBDCLF is added, so it grows three times.
    	Vector<String> TeVVariables = new Vector<String>(15,1);
    	 
    	if (isProton ) {
    	   // main uses 1025 for its horizontal studies and 1026 for its vertical ones. Any other
    	   // type adds nothing in this branch, so only T:SBDCLF is registered.
    	   if (theEmittanceType == 1025)  {
    		 TeVVariables.add("T:FWEPAM");
    	     TeVVariables.add("T:FWEPCE");     
       	     TeVVariables.add("T:FWEPFT");
    	     TeVVariables.add("T:FWEPSG");     
       	     TeVVariables.add("T:FWHPAM");
    	     TeVVariables.add("T:FWHPCE");     
       	     TeVVariables.add("T:FWHPFT");
    	     TeVVariables.add("T:FWHPSG");
    	     // The T:SBDP.. names are the proton bunch-length variables. main later reads T:SBDPWS
    	     // from this list to derive dp/p and the E17 emittance, so horizontal studies must
    	     // keep it.
    	     TeVVariables.add("T:SBDPCS");
       	     TeVVariables.add("T:SBDPDS");
    	     TeVVariables.add("T:SBDPES");
    	     TeVVariables.add("T:SBDPIS");
       	     TeVVariables.add("T:SBDPPS");
    	     TeVVariables.add("T:SBDPSS");
       	     TeVVariables.add("T:SBDPWS");
       	     TeVVariables.add("T:WEEP00");    	     
       	     // T:FWFRSH appears only in the proton horizontal list; the antiproton horizontal list
       	     // has 16 names before T:SBDCLF, one fewer.
       	     TeVVariables.add("T:FWFRSH");    	     
    	   } else if (theEmittanceType == 1026)  {
    		 // Vertical lists hold only four flying-wire names and no bunch lengths, which is why
    		 // main derives no dp/p or E17 data for vertical studies.
    		 TeVVariables.add("T:FWVPAM");
    	     TeVVariables.add("T:FWVPCE");     
       	     TeVVariables.add("T:FWVPFT");
    	     TeVVariables.add("T:FWVPSG");     
    	   }
    	} else {
    	   if (theEmittanceType == 1025) {
    		 TeVVariables.add("T:FWEAAM");
    	     TeVVariables.add("T:FWEACE");     
       	     TeVVariables.add("T:FWEAFT");
    	     TeVVariables.add("T:FWEASG");     
       	     TeVVariables.add("T:FWHAAM");
    	     TeVVariables.add("T:FWHACE");     
       	     TeVVariables.add("T:FWHAFT");
    	     TeVVariables.add("T:FWHASG");
    	     TeVVariables.add("T:SBDACS");
       	     TeVVariables.add("T:SBDADS");
    	     TeVVariables.add("T:SBDAES");
    	     TeVVariables.add("T:SBDAIS");
       	     TeVVariables.add("T:SBDAPS");
    	     TeVVariables.add("T:SBDASS");
       	     TeVVariables.add("T:SBDAWS");
       	     TeVVariables.add("T:WEEA00");    	     
    	   } else  if (theEmittanceType == 1026)  {
  		 	 TeVVariables.add("T:FWVAAM");
    	     TeVVariables.add("T:FWVACE");     
       	     TeVVariables.add("T:FWVAFT");
    	     TeVVariables.add("T:FWVASG");     
      	   } 
    	}
    	
    	// Added for every particle and emittance type, including unmatched types.
    	TeVVariables.add("T:SBDCLF");
    	 
		// Must run before fetchAndProcessVariables, since the fetch works from what is registered
		// here for theCase.
		registerVariables(mainVariableHash, TeVVariables, theCase);
		
    }

/************************************  generateCalculateddpop(theState, SBDBunchLengths) ********************/

	public static EmittanceData[] generateCalculateddpop (
		AccelerationState theState,
		EmittanceData [] SBDBunchLengths)
	{
		// Same as SBDBunchLengths.length. A null array throws here, and the name test below needs
		// at least two entries.
		int ns = java.lang.reflect.Array.getLength(SBDBunchLengths);
		Vector<EmittanceData> DataHolder = new Vector<EmittanceData>(ns + 1,1);
		// The empty first element keeps the output aligned with the input: for ns = 5 the result
		// holds the placeholder plus sets 1 to 4, five entries in all. Input index 0 is never
		// read.
		EmittanceData dpop = new EmittanceData();
		DataHolder.add(dpop);
			
		int nsn, nb;
			
		// Proton name by default. The antiproton name is chosen when set 1's name contains "ASS"
		// or "AWS" past its first character. For "T:SBDAWS", lastIndexOf("AWS") is 5, so the
		// antiproton name is used; for "T:SBDPWS" both searches give -1.
		String emVariableName = "T:SBDPPS_C";
			
		// First determine if this is for antiprotons
		if (SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("ASS") > 0 
			|| SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("AWS") > 0) 
			{
					emVariableName = "T:SBDAPS_C";
			}
			
			// compute dp/p from the bunch lengths for each of the sets.
		for (nsn = 1; nsn < ns; nsn++) {
				
			dpop = new EmittanceData();
			dpop.setOSDAVariableName(emVariableName);
			// Set number and date are copied from the bunch-length set, so each derived set lines
			// up with its source in the table.
			dpop.setSetNumber( SBDBunchLengths[nsn].getSetNumber() );
			dpop.setDate( SBDBunchLengths[nsn].getDate() );
				
			double sigTs[] = SBDBunchLengths[nsn].getBunchDataValues( );
				
			// Sized by the default bunch count, not by sigTs.length, so every bunch-length array
			// must hold at least that many values.
			double dpopValues[] = new double[Constants.getDefaultNumBunches()];
				
			for ( nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
					
				// NaN marks bunches with no usable length. A length of 0.0, a negative length or
				// NaN fails the > 0.0 test and stays NaN. Only positive lengths go through
				// calculatedpop of the given state.
				dpopValues[nb] = Double.NaN;
					
				if( sigTs[nb] > 0.0 ) dpopValues[nb] = theState.calculatedpop(sigTs[nb]);
				
			}

			dpop.setBunchDataValues(dpopValues);
				
			DataHolder.add(dpop);
				
		}
			
		// Returns the entries in order, placeholder first, typed as EmittanceData[] through the
		// inherited emittanceDataArray.
		return DataHolder.toArray(emittanceDataArray);

	}
	
/*************************************  generateFWE17HorizontalEmittanceData(theState, sgDataE17, SBDBunchLengths) **************************/

	public static EmittanceData[] generateFWE17HorizontalEmittanceData (
		AccelerationState theState,
		EmittanceData [] sgDataE17,
		EmittanceData [] SBDBunchLengths) 
	{
		int ns = java.lang.reflect.Array.getLength(SBDBunchLengths);
		Vector<EmittanceData> DataHolder = new Vector<EmittanceData>(ns + 1,1);
		EmittanceData horFWE17Emittance = new EmittanceData();
		DataHolder.add(horFWE17Emittance);
			
		int nsn;
			
		// Same name rule as generateCalculateddpop: the _CSBD antiproton name is chosen when set
		// 1's bunch-length name contains ASS or AWS after index 0.
		String emVariableName = "T:WHEP17_CSBD";
			
		// First determine if this is for antiprotons
		if (SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("ASS") > 0 
			|| SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("AWS") > 0) 
		{
			emVariableName = "T:WHEA17_CSBD";
		}
			
		// compute the FWE17 horizontal emittances for each of the sets.
		for (nsn = 1; nsn < ns; nsn++) {
			
			horFWE17Emittance = new EmittanceData();
			horFWE17Emittance.setOSDAVariableName(emVariableName);
			horFWE17Emittance.setSetNumber( SBDBunchLengths[nsn].getSetNumber() );
			horFWE17Emittance.setDate( SBDBunchLengths[nsn].getDate() );
				
			// sgDataE17 is read at the same index as the bunch lengths, so it must have at least
			// ns entries. Index 0 is skipped here as well.
			double sgValuesE17[]  = sgDataE17[nsn].getBunchDataValues( );
			double sbdpssValues[] = SBDBunchLengths[nsn].getBunchDataValues( );
				
			// The state computes the whole per-bunch array from the sigma values and bunch
			// lengths. The returned array becomes this set's data unchanged.
			double bunchEmittanceValues[] =   theState.computeTeVHorizontalEmittanceMDC(false, sgValuesE17, sbdpssValues);
				
			horFWE17Emittance.setBunchDataValues(bunchEmittanceValues);
				
			DataHolder.add(horFWE17Emittance);
				
		}
			
		return DataHolder.toArray(emittanceDataArray);
	}
	
	  public static void main(String[] args) throws java.io.IOException {
		  
	    // Both ends are inclusive, so 17 stores are processed, 3516 through 3532.
	    int firstStore = 3516;
	    int lastStore = 3532;
	    
	    Store aStore;
        
        Utilities.setInsideFireWall(false);
        // One variable is reused. A fresh table is built for every set and printed before the next
        // is built.
        ColumnWiseOSDAVariableTable table = null;
        
        // Cleared after the first table is created, so only the first table of the whole run,
        // across all stores, is built with a header.
        boolean tableHeader = true;
        boolean printSetNumber = true;
        // Every table of every store goes to this one name, "3516_3532_150emitt_study_v681117".
        String tableFile = Integer.toString(firstStore) + "_" + Integer.toString(lastStore) + "_150emitt_study_v681117";
        
	    for (int istore = firstStore; istore <= lastStore; istore++) {
	        
	      // A new Store per iteration. A store that cannot be found ends only that iteration,
	      // through the NoSuchStoreException handler.
	      aStore = new Store( istore );
	      aStore.debug = false;
	      
          printIt(" Store:     " + aStore.getName() + "   " + sdFormat.format(new java.util.Date()) );
          
          // Any exception below abandons the rest of this store. Rows already printed stay in the
          // file, and the loop moves to the next store.
          try {
        	  
	          // The two bunch-length names fed to the derived dp/p and E17 calculations. They are
	          // registered by the proton and antiproton horizontal lists respectively.
	          String sbdpdt = "T:SBDPWS";
	          String sbdadt = "T:SBDAWS";
              
              Case ccInjectPbars   = new Case("ColliderShot", "Inject Pbars");     
  
              // ******************************************** Inject Pbars ***********************
              
              // Inject Pbars HORIZONTAL Proton
              AccelerationState ipPState = new AccelerationState( ccInjectPbars, 30011, true);
              // Each study follows the same order: define and register, fetch and process,
              // generate corrected data. Only after that are getData and getCorrectedData used.
              TeVFW150EmittanceStudy emProtonHorIP = 
            	  new TeVFW150EmittanceStudy(aStore,ipPState, HORIZONTAL_FLYING_WIRE_DETECTOR,1025);
              emProtonHorIP.setDebug(0);
              
              emProtonHorIP.defineAndRegisterVariables();
              emProtonHorIP.fetchAndProcessVariables();
              
              printIt(" After Inject Pbars hp fetchAndProcessVariables " + sdFormat.format(new java.util.Date()) );
              
              emProtonHorIP.generateCorrectedData(); 
              // dp/p and E17 use the same bunch-length sets, so both derived arrays have the same
              // length and index 0 placeholder.
              EmittanceData[] dpopPIP = generateCalculateddpop(ipPState,emProtonHorIP.getData(sbdpdt));
              // The sigma sets T:FWEPSG and the bunch lengths T:SBDPWS are paired by index inside
              // the helper, so both must have the same sets.
              EmittanceData[] E17hPemIP = generateFWE17HorizontalEmittanceData(ipPState,emProtonHorIP.getData("T:FWEPSG"),emProtonHorIP.getData(sbdpdt));
              emProtonHorIP.setDebug(0);
	         
              printIt(" After Inject Pbars hp " + sdFormat.format(new java.util.Date()) );
              
              // Inject Pbars VERTICAL Proton 
              

              TeVFW150EmittanceStudy emProtonVerIP = 
            	  new TeVFW150EmittanceStudy(aStore,ipPState, HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
              emProtonVerIP.defineAndRegisterVariables();
              emProtonVerIP.fetchAndProcessVariables();
              
              emProtonVerIP.generateCorrectedData();  

              printIt(" After Inject Pbars vp " + sdFormat.format(new java.util.Date()));
              
              // Inject Pbars HORIZONTAL Antiproton 
              
              AccelerationState ipAState   = new AccelerationState( ccInjectPbars, 30011, false);
              TeVFW150EmittanceStudy emAntiprotonHorIP =
            	  new TeVFW150EmittanceStudy(aStore,ipAState, HORIZONTAL_FLYING_WIRE_DETECTOR,1025);
              emAntiprotonHorIP.defineAndRegisterVariables();
              emAntiprotonHorIP.fetchAndProcessVariables();
              
              emAntiprotonHorIP.generateCorrectedData();  
              // The T:SBDAWS name makes both helpers choose their antiproton output names.
              EmittanceData[] dpopAIP = generateCalculateddpop(ipAState,emAntiprotonHorIP.getData(sbdadt));
              EmittanceData[] E17hAemIP = generateFWE17HorizontalEmittanceData(ipAState,emAntiprotonHorIP.getData("T:FWEASG"),emAntiprotonHorIP.getData(sbdadt));
              
              printIt(" After Inject Pbars ha " + sdFormat.format(new java.util.Date()));
              
              // Inject Pbars VERTICAL Antiproton 
              
              TeVFW150EmittanceStudy emAntiprotonVerIP = 
            	  new TeVFW150EmittanceStudy(aStore,ipAState, HORIZONTAL_FLYING_WIRE_DETECTOR,1026);
              emAntiprotonVerIP.defineAndRegisterVariables();
              emAntiprotonVerIP.fetchAndProcessVariables();
              
              emAntiprotonVerIP.generateCorrectedData();
              
              printIt(" After Inject Pbars va " + sdFormat.format(new java.util.Date()));
              
              // The antiproton horizontal count sets the loop bound for all four Inject Pbars
              // studies and the derived arrays.
              int lastIPSet = emAntiprotonHorIP.getNumberOfCorrectedDataSets();
              
      		  // Fewer than 9 corrected sets skips the store entirely. Before Ramp is then never
      		  // fetched and nothing is printed for this store.
      		  if ( lastIPSet < 9) {
      			  
            	  printIt("To few emittance Inject Pbars sets in store " + istore + ", skipping store");
            	  
        	  } else {

                  // Before Ramp repeats the Inject Pbars sequence with a new case and new proton
                  // and antiproton states.
                  Case ccBeforeRamp    = new Case("ColliderShot", "Before Ramp");

                  
                  // ******************************************** Before Ramp ***********************

                  // Before Ramp HORIZONTAL Proton 
                  
                  AccelerationState brPState   = new AccelerationState( ccBeforeRamp, 30011, true);
                  TeVFW150EmittanceStudy emProtonHorBR =
                	  new TeVFW150EmittanceStudy(aStore,brPState, HORIZONTAL_FLYING_WIRE_DETECTOR,1025);
                  emProtonHorBR.defineAndRegisterVariables();
                  emProtonHorBR.fetchAndProcessVariables();
  
                  emProtonHorBR.generateCorrectedData();  
                  EmittanceData[] dpopPBR = generateCalculateddpop(brPState,emProtonHorBR.getData(sbdpdt));
                  EmittanceData[] E17hPemBR = generateFWE17HorizontalEmittanceData(brPState,emProtonHorBR.getData("T:FWEPSG"),emProtonHorBR.getData(sbdpdt));
                  
                  printIt(" After Before Ramp hp " + sdFormat.format(new java.util.Date()));
                  
                  // Before Ramp VERTICAL Proton 

                  TeVFW150EmittanceStudy emProtonVerBR = 
                	  new TeVFW150EmittanceStudy(aStore,brPState, HORIZONTAL_FLYING_WIRE_DETECTOR, 1026);
                  emProtonVerBR.defineAndRegisterVariables();
                  emProtonVerBR.fetchAndProcessVariables();
  
                  emProtonVerBR.generateCorrectedData();
                  
                  printIt(" After Before Ramp vp " + sdFormat.format(new java.util.Date()));
                  
                  // Before Ramp HORIZONTAL Antiproton
                  
                  AccelerationState brAState   = new AccelerationState( ccBeforeRamp, 30011, false);
                  TeVFW150EmittanceStudy emAntiprotonHorBR = 
                	  new TeVFW150EmittanceStudy(aStore,brAState, HORIZONTAL_FLYING_WIRE_DETECTOR,1025);
                  emAntiprotonHorBR.defineAndRegisterVariables();
                  emAntiprotonHorBR.fetchAndProcessVariables();
  
                  emAntiprotonHorBR.generateCorrectedData();  
                  EmittanceData[] dpopABR = generateCalculateddpop(brAState,emAntiprotonHorBR.getData(sbdadt));
                  EmittanceData[] E17hAemBR = generateFWE17HorizontalEmittanceData(brAState,emAntiprotonHorBR.getData("T:FWEASG"),emAntiprotonHorBR.getData(sbdadt));
                  
                  printIt(" After Before Ramp ha " + sdFormat.format(new java.util.Date()) );
                  
                  // Before Ramp VERTICAL Antiproton 
                  
                  TeVFW150EmittanceStudy emAntiprotonVerBR = 
                	  new TeVFW150EmittanceStudy(aStore,brAState, HORIZONTAL_FLYING_WIRE_DETECTOR,1026);
                  emAntiprotonVerBR.defineAndRegisterVariables();
                  emAntiprotonVerBR.fetchAndProcessVariables();
  
                  emAntiprotonVerBR.generateCorrectedData();
                  
                  printIt(" After Before Ramp va " + sdFormat.format(new java.util.Date()) );
                  
                  // The Before Ramp bound also comes from the antiproton horizontal study. At
                  // least one set is required.
                  int lastBRSet = emAntiprotonHorBR.getNumberOfCorrectedDataSets();
                  
                  if ( lastBRSet < 1) {
                      
                	  printIt("To few emittance Before Ramp sets in store " + istore + ", skipping store");
                	  
                  } else {
                	  
                	  printIt(" After All Emittance instantiations and generations " + sdFormat.format(new java.util.Date()) );
    		      
        			  // Starts at 1 because index 0 of the derived arrays is the empty
        			  // placeholder. If another study has fewer sets than the bound, the array
        			  // index throws. The RuntimeException handler then ends this store after the
        			  // rows already printed.
        			  for ( int iSet = 1; iSet <= lastIPSet; iSet++ ) {
        				  
    	        		// Each table takes the store name and case alias from the proton
    	        		// horizontal study. The header flag is true only for the very first table
    	        		// of the run.
    	        		table = new ColumnWiseOSDAVariableTable(emProtonHorIP.theStoreName, emProtonHorIP.theCaseAlias, tableHeader);
    	        		if (tableHeader) tableHeader = false;
    	        		
    	        		table.setDebug(0);
    	        		
    	        		// Only the first block of each row is asked to print the set number; the
    	        		// three other studies pass false.
    	        		table.appendAllVariablesToTable(emProtonHorIP, iSet, printSetNumber);
    	        		table.appendTable(emProtonHorIP.getCorrectedData(iSet), false);
    	        		table.appendTable(dpopPIP[iSet],false);
    	        		table.appendTable(E17hPemIP[iSet],false);
                        
                        table.appendAllVariablesToTable(emProtonVerIP, iSet, false);
                        table.appendTable(emProtonVerIP.getCorrectedData(iSet),false);
                        
    	        		table.appendAllVariablesToTable(emAntiprotonHorIP, iSet, false);
    	        		table.appendTable(emAntiprotonHorIP.getCorrectedData(iSet), false);
    	        		table.appendTable(dpopAIP[iSet],false);
    	        		table.appendTable(E17hAemIP[iSet],false);
                        
                        table.appendAllVariablesToTable(emAntiprotonVerIP, iSet, false);
                        table.appendTable(emAntiprotonVerIP.getCorrectedData(iSet),false);
		                
                        // Written once per set, so each set becomes its own printed table in
                        // tableFile.
                        table.printTable(tableFile);
		                
                      }
                  
                      // tableHeader is already false by this point, so Before Ramp tables never
                      // get a header.
                      for ( int iSet = 1; iSet <= lastBRSet; iSet++ ) {
			      
		                // The store name and case alias now come from the Before Ramp proton
		                // horizontal study.
		                table = new ColumnWiseOSDAVariableTable(emProtonHorBR.theStoreName, emProtonHorBR.theCaseAlias, tableHeader);
		                
		                table.setDebug(0);
		        		
		                table.appendAllVariablesToTable(emProtonHorBR, iSet, printSetNumber);
		                table.appendTable(emProtonHorBR.getCorrectedData(iSet), false);
		                table.appendTable( dpopPBR[iSet],false);
			    	  	table.appendTable( E17hPemBR[iSet],false);
			            
                        table.appendAllVariablesToTable(emProtonVerBR, iSet, false);
                        table.appendTable(emProtonVerBR.getCorrectedData(iSet),false);
			    	  
			            table.appendAllVariablesToTable(emAntiprotonHorBR, iSet, false);
		                table.appendTable(emAntiprotonHorBR.getCorrectedData(iSet), false);
		                table.appendTable( dpopABR[iSet],false);
			    	  	table.appendTable( E17hAemBR[iSet],false);
			    	  
                        table.appendAllVariablesToTable(emAntiprotonVerBR, iSet, false);
                        table.appendTable(emAntiprotonVerBR.getCorrectedData(iSet),false);
			                
			            table.printTable(tableFile);
			                
			             }
			             
        	      }

        	  }
		      
          } catch (NoSuchStoreException e ) {
          
            // A missing store is reported in one line without a stack trace, and the loop goes on.
            printIt(" " + e);
            
          } catch ( NoSuchCaseException e) {
        	  
	        // A missing case is reported with its stack trace.
	        printIt(" " + e);
	        e.printStackTrace();
	        
	      } catch ( NoSetsForVariableException e) {
	        
	        // A variable with no sets is reported in one line, and the store is skipped.
	        printIt(" " + e);
	        
	      } catch ( RuntimeException e) {
	        
	        // This also catches index errors from arrays that are shorter than the loop bounds.
	        printIt(" " + e);
	        e.printStackTrace();
	        
	      }
          
	    }  // for istore loop
	    
	    // Prints once after all stores, including stores that were skipped.
	    if ( debug > -1) printIt("Ending   on        " + sdFormat.format(new java.util.Date()));

	  }
}
