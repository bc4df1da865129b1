/*
 * Keeps an ordered list of acceleration states, each made of a case, an accelerator code and a
 * proton flag, and runs emittance retrieval for them from a command-line entry point. Callers fill
 * the list with addState or one of the two generate methods, then read it by index or as an array,
 * and isKnownState searches it for a match. main fills the list for one emittance type and walks a
 * range of stores. For each state of the chosen particle it builds a TeVEmittance or an Emittance,
 * fetches raw or corrected data sets, and writes each set as a table to one file.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * <b>AccelerationStates</b> a container to collect AccelerationStatesArray
 */

public class AccelerationStates{
	protected String theOwner = null;
	/**
	 * Insertion order is kept, and index positions match those used by getAccelerationState and
	 * toString. Duplicates are allowed, because addState never calls isKnownState.
	 */
	protected Vector<AccelerationState>accelerationStateHolder;
	/**
	 * Passed to toArray only as a type hint. When the holder has at most one state, this
	 * one-element array is filled and returned. Otherwise a new array the size of the holder is
	 * returned.
	 */
	protected final AccelerationState[] accelerationStateArray = new AccelerationState[1];
	private static final String ourName = "AccelerationStates";
	/**
	 * Verbosity levels: above 0 prints set dates in main, above 1 prints the store translation,
	 * and above 2 traces isKnownState.
	 */
	private static int debug = 0;
	protected static String datePattern = "yyyy MM dd HHmm ss";
	protected static SimpleDateFormat sdFormat = new SimpleDateFormat(datePattern);

    public AccelerationStates(String anOwner){
        // Starts with room for 10 states and grows 10 at a time.
        accelerationStateHolder = new Vector<AccelerationState>(10, 10);
		if(!anOwner.equals("ColliderShot")) new NotAValidCaseOwnerException(anOwner);
		theOwner = anOwner;
	}
	
	/**
	 * The Case is built from the owner given to the constructor, so every state added here shares
	 * that owner.
	 */
	public void addState(int iCase, int anAccelerator, boolean aProton){
		Case aCase = new Case(theOwner, iCase);
		addState(aCase, anAccelerator, aProton);
	}
	
	public void addState(Case aCase, int anAccelerator, boolean aProton){
		AccelerationState ac = new AccelerationState(aCase, anAccelerator, aProton);
		accelerationStateHolder.add(ac);
	}
	
	public int getNumberOfStates(){
		return accelerationStateHolder.size();
	}
	
	public AccelerationState[] getAccelerationStates(){
		return accelerationStateHolder.toArray(accelerationStateArray);	
	}
	
	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException when ias is negative or not below
	 * getNumberOfStates().
	 */
	public AccelerationState getAccelerationState(int ias){
		return accelerationStateHolder.get(ias);	
	}
	
	/**
	 * Does a linear scan that matches the proton flag, the accelerator code and the case alias,
	 * and stops at the first hit. The case owner is not compared. For example, a proton TEVATRON
	 * state with alias 6 matches any stored proton TEVATRON state with alias 6, whatever its
	 * owner.
	 */
	public boolean isKnownState(AccelerationState as){
		boolean isKnown = false;
		AccelerationState[] knownStates = getAccelerationStates();
		int asAlias = as.getCase().getCaseAlias();
		int asAccelerator = as.getAccelerator(); 
		boolean asIsProton = as.isProton();
		if(debug > 2) printIt("Verifying "+as+" number of known states is "+getNumberOfStates());
		int ks = 0;
		while(ks < getNumberOfStates()){
			if(asIsProton == knownStates[ks].isProton()) {
				if(asAccelerator == knownStates[ks].getAccelerator()){
					if(asAlias == knownStates[ks].getCase().getCaseAlias()) {
						isKnown = true;
						if(debug > 2) printIt("The state is known");
						break;
					}
				}
			}
			++ks;
		}
		return isKnown;
	}
	
    protected static void printIt(String out){
          System.out.println("From AccelerationStates: "+out);
    }
	
	public String toString(){
		StringBuffer text = new StringBuffer(1000);
		text.append("\n");
		text.append(ourName);
		text.append("\nAccelerationStates: numberOfStates "+getNumberOfStates()+"\n");
		for(int i =0; i < getNumberOfStates(); i++){
			text.append("AccelerationStates: State number "+i+"\n");
			text.append(getAccelerationState(i)+"\n");
		}
		text.append("\n");
		return text.toString();
	}
	
	public void clear(){
		accelerationStateHolder.clear();
	}
	
	/**
	 * Appends a fixed list without clearing first, so calling it twice duplicates every entry.
	 */
	public void generateLongitudinalEmittanceStates(){
			addState(26, Accelerator.MAIN_INJECTOR_8GEV,  Accelerator.PROTON); 
			addState(28, Accelerator.MAIN_INJECTOR_150GEV_BC,  Accelerator.PROTON);
			addState(28, Accelerator.MAIN_INJECTOR_150GEV_AC,  Accelerator.PROTON);
			addState(4, Accelerator.MAIN_INJECTOR_150GEV_BT,  Accelerator.PROTON);
			addState(5, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(6, Accelerator.MAIN_INJECTOR_8GEV,  Accelerator.ANTIPROTON);
			addState(6, Accelerator.MAIN_INJECTOR_150GEV_BT,  Accelerator.ANTIPROTON);
		
			addState(6, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(6, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(8, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(8, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(9, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(9, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(10, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(10, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(11, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(11, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(12, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(12, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(13, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(13, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(14, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(14, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(15, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(15, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
	}
	
	public void generateTransverseEmittanceStates(){
			addState(26, Accelerator.MAIN_INJECTOR_8GEV,  Accelerator.PROTON); 
			addState(4, Accelerator.MAIN_INJECTOR_150GEV_BT,  Accelerator.PROTON);
			addState(4, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(5, Accelerator.TEVATRON,  Accelerator.PROTON);
			// This is the only entry with a different owner. In main it makes the store be
			// translated through getPbarTransferShot.
			addState(new Case("PbarTransferShot", 3), Accelerator.ACCUMULATOR,  Accelerator.ANTIPROTON);
			addState(6, Accelerator.MAIN_INJECTOR_8GEV,  Accelerator.ANTIPROTON);
			addState(6, Accelerator.MAIN_INJECTOR_150GEV_BT,  Accelerator.ANTIPROTON);
		
			addState(6, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(6, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(8, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(8, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(9, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(9, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(10, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(10, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(11, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(11, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(12, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(12, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(13, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(13, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(14, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(14, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
			addState(15, Accelerator.TEVATRON,  Accelerator.PROTON);
			addState(15, Accelerator.TEVATRON,  Accelerator.ANTIPROTON);
	}

    public static void main(String[] args) throws IOException{
        // Both bounds are equal, so the store loop runs exactly once.
        int firstStore = 3564;
        int lastStore = 3564;
		ColumnWiseOSDAVariableTable table = null;
		boolean tableHeader = true;
		boolean lookForProtons = true;
		int whatEmittance = 1026;
		whatEmittance = 1025;
		String vh = "h";
		// Turns the type code into a file tag: 1026 gives "v", 1027 gives "l", and anything else
		// gives "h". With 1025 and protons, the file is
		// "3564_3564_AccelerationStates_hp_v99993.txt".
		if(whatEmittance == 1026) vh = "v";
		else if(whatEmittance == 1027) vh = "l";
		String ap = "p";
		if(!lookForProtons) ap = "a";
		String tableFile = Integer.toString(firstStore)+"_"+Integer.toString(lastStore)+"_AccelerationStates_"+vh+ap+"_v99993.txt";
		
		Utilities.setInsideFireWall(false);
		AccelerationStates as = new AccelerationStates("ColliderShot");
		// Only type 1027 selects the longitudinal list. Every other code uses the transverse list.
		if(whatEmittance == 1027) as.generateLongitudinalEmittanceStates();
		else as.generateTransverseEmittanceStates();
		for(int istore = firstStore; istore <= lastStore; istore++){
			Store aStore = new Store(istore);
			aStore.debug = false;
			printIt("Store:     "+aStore.getName()+"   "+sdFormat.format(new Date()));
			int anEmittanceType = whatEmittance;
			printIt("as toString()"+as);
			for(int ias = 0; ias < as.getNumberOfStates(); ias++){
				AccelerationState aState = as.getAccelerationState(ias);
				// States of the other particle are skipped, so each run handles protons or
				// antiprotons only.
				if(aState.isProton() != lookForProtons) continue;
				int[] aDetector = aState.deriveDetector(anEmittanceType);
				if(aState.getAccelerator() == Accelerator.TEVATRON &&  anEmittanceType ==  1025 &&
					aState.getCase().ic < 16 && aState.getCase().ic != 9 && aState.getCase().ic != 14) {}
				printIt("calling Emmitance for: Store "+aStore.getName()+"\n "+aState
					+",\n EmittanceType: "+Detector.getName(anEmittanceType)+", detector: "+Detector.getName(aDetector[0]));
			try{
				Store eStore = aStore;
				// States owned by "PbarTransferShot" are read against the store that
				// getPbarTransferShot returns, not the colliding store.
				if(aState.getCase().getOwner().equals("PbarTransferShot")) {
					eStore = aStore.getPbarTransferShot();
					if(debug > 1) printIt("Translating Store #: "+aStore.getName()+" -> "+eStore.getName());
				}
				Emittance em = null;
				boolean ok = false;
				// Define the emittance object: TeVEmittance or just Emittance:
				if(aState.getAccelerator() == Accelerator.TEVATRON &&  anEmittanceType !=  1027 &&
					aState.getCase().ic < 16 && aState.getCase().ic != 9 && aState.getCase().ic != 14 ||
						aState.getAccelerator() == Accelerator.TEVATRON &&  anEmittanceType ==  1027 &&
					aState.getCase().ic != 9 ) {
						em = new TeVEmittance(eStore, aState, aDetector[0], anEmittanceType);
						em.setDebug(debug);
						printIt("After TeVEmittance:  "+sdFormat.format(new Date()));
						// This is the way to trigger fetching of data or generation of the corrected data:
						ok = em.generateCorrectedData();
						} else {
						em = new Emittance(eStore, aState, aDetector[0], anEmittanceType);
						em.setDebug(debug);
						printIt("After Emittance:  "+sdFormat.format(new Date()));
						ok = em.fetchFrontEndDataForRawEmittance();
						}
						printIt("Accelerator was resolved to: "+em.getAcceleratorName());
						printIt("Detector was resolved to: "+em.getDetectorName());
						printIt("After fetch/generate... "+sdFormat.format(new Date()));
						printIt("fetch ok? "+ok);
						// Stays -1 if both count calls throw, so the case is skipped below.
						int ns = -1;
						try{
						ns = em.getNumberOfRawDataSets();
						printIt("numberOfRawDataSets =       "+ns);
						} catch(RuntimeException e){printIt("Will try to skip "+e);}
						try{
						// Repeats the selection at the top, so a TeVEmittance's corrected-set
						// count replaces the raw count.
						if(aState.getAccelerator() == Accelerator.TEVATRON &&  em.theEmittanceType !=  1027 &&
									aState.getCase().ic < 16 && aState.getCase().ic != 9 && aState.getCase().ic != 14 ||
									aState.getAccelerator() == Accelerator.TEVATRON &&  em.theEmittanceType ==  1027 &&
									aState.getCase().ic != 9) {
										ns = em.getNumberOfCorrectedDataSets();
										printIt("numberOfCorrectedDataSets = "+ns);
						}
						} catch(RuntimeException e){printIt("Will try to skip "+e);}
						printIt("numberOfSets = "+ns);
						if(ns < 1) printIt("To few sets, will skip the case");
						else{
							// Set numbers run from 1 through ns inclusive.
							for(int nsn = 1; nsn <= ns; nsn++){
							// A fresh table with a header is built for each set, and every set is
							// written to the same tableFile.
							table = new ColumnWiseOSDAVariableTable(em.theStoreName, em.theCaseAlias, tableHeader);
							if(debug > 0) printIt("Set Date      "+sdFormat.format(new Date(em.getSetDate(nsn))));
							// This chooses corrected data for the same states that got a
							// TeVEmittance above, and raw data for the rest.
							if(aState.getAccelerator() == Accelerator.TEVATRON &&  
								aState.getCase().ic < 16 && aState.getCase().ic != 9 && aState.getCase().ic != 14 ||
									aState.getAccelerator() == Accelerator.TEVATRON &&  em.theEmittanceType ==  1027 &&
									aState.getCase().ic != 9) {
								table.appendTable(em.getCorrectedData(nsn));
							} else {
								table.appendTable(em.getRawData(nsn));
						}			
						table.printTable(tableFile);
					}
				}
			}
			catch(NoSuchStoreException e) { printIt(""+e);break;}
			catch(NoSuchCaseException e) { printIt(""+e);break;}
			catch(NoSetsForVariableException e) { printIt(""+e);}
			catch(RuntimeException e) { printIt(""+e); e.printStackTrace();} 
		}
	}		  
  }
}
