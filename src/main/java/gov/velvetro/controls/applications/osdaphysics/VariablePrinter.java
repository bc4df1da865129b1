package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * OSDA Physics Application to test ColumnWiseOSDAVariableTable with a set of variables, for the
 * proton Tevatron case 13. Change the variable set to test others.
 */
public class VariablePrinter extends TeVEmittance implements EmittanceInterface {
	
	private static final String ourName = "VariablePrinter";
	/**
	 * Constructor
	 * 
	 * @param aStore Store for which to make emittance 
	 * @param aState AccelerationState for which to make emittance 
	 * @param aDetector The detector used for this emittance
	 * @param anEmittanceType The emittance type
	 *
	 */
	public VariablePrinter(Store aStore, AccelerationState aState, int aDetector, int anEmittanceType ) { 
		super(aStore, aState, aDetector, anEmittanceType);
		
	}
	
	public VariablePrinter(Store aStore, Case aCase, int anAccelerator, int aDetector, int anEmittanceType, boolean aProton ) { 
		super(aStore, aCase, anAccelerator, aDetector, anEmittanceType, aProton);
		
	}

	/**
	 * command line debug message
	 *
	 */
	protected  static void printIt(String out) {
		System.out.println("From "+ourName+": "+out);
	}


	
	
	
	/**
	 * Defines the variables to fetch for the current particle and registers them for the current case.
	 * 
	 * @param variables HashMap into which variable instances are placed.
	 *
	 */
	public  void defineAndRegisterVariables(HashMap<String,Variable> variables) {
		
		// Starts with capacity 1 and grows one element at a time.
		Vector<String> OSDAVariablesToFetch = new Vector<String>(1, 1);
		if(isProton) {
			OSDAVariablesToFetch.add("T:FWHPSG");	
			OSDAVariablesToFetch.add("T:WEEP00");
			OSDAVariablesToFetch.add("T:WHEP00");
			OSDAVariablesToFetch.add("T:SBDPSS");
			
		} else {
			OSDAVariablesToFetch.add("T:FWEASG");	
			OSDAVariablesToFetch.add("T:WEEA00");	
			OSDAVariablesToFetch.add("T:WHEA00");	
			OSDAVariablesToFetch.add("T:SBDASS");
		}
		// Fetched for both particles.
		OSDAVariablesToFetch.add("C:FBIPNG");
		OSDAVariablesToFetch.add("T:FWFRSH");
	
				
		//
		// Register all the variables in the Vector, specified for the current Store and current Case
		//
		registerVariables(variables, OSDAVariablesToFetch, theCase);	

	}

	
	
	/**
	 * Test and demo method for this class.
	 * 
	 * 
	 */
	public static void main(String[] args) throws IOException {

		Utilities.setInsideFireWall(false);
		int firstStore 	= 2997;
		int lastStore	 = 2997;
		boolean  tableHeader = true;
		// The name is fixed and does not follow firstStore and lastStore.
		String tableFile = "2997_2997_13HP_v7"; 
							
		for(int istore = firstStore; istore <= lastStore; istore++) {
			
			Store aStore = new Store(istore);
			aStore.debug = false;
			printIt(" Store:     "+ aStore.getName()+"   "+sdFormat.format(new Date()) );
			
			//
			//	Check AccelerationStates and select the proton Tevatron case 13
			//
			AccelerationStates as = new AccelerationStates("ColliderShot");
			as.generateTransverseEmittanceStates();
			
			int anEmittanceType = 1026;
			// This later assignment wins, so the horizontal type 1025 is used, and the detector is
			// derived from it.
			anEmittanceType = 1025;
		
			for(int ias = 0; ias < as.getNumberOfStates(); ias++) {
				AccelerationState aState = as.getAccelerationState(ias);
				if( (aState.getCase().getCaseAlias() == 13) && aState.getAccelerator() == 30011 && aState.isProton() ) {
					int[] aDetector = aState.deriveDetector(anEmittanceType);
					printIt(" calling Emmitance for: Store "+ aStore.getName() + "\nAccelerationState "+aState+ " anEmittanceType " + anEmittanceType);
					
					try {
						
						VariablePrinter em = new VariablePrinter(aStore, aState, aDetector[0], anEmittanceType);
						// Level 0 skips the dumps guarded by >1 and >2 but still prints the
						// messages guarded by >-1.
						int debug = 0;
						em.setDebug(debug);
						if(debug > 2) printIt(" em content: "+em);

						printIt(" After Emittance:  "+sdFormat.format(new Date()) );
						em.defineAndRegisterVariables(em.mainVariableHash);
						boolean ok = em.fetchAndProcessVariables();
						printIt(" After fetchFron.. "+sdFormat.format(new Date()) );
						printIt(" fetch ok? "+ok );
						
						if(debug > 2) printIt(" em content: "+em);

						if(debug > 1) {
							Iterator<String> varNames = em.mainVariableHash.keySet().iterator();
							int iv = 0;
							while(varNames.hasNext()) {
								String vName = varNames.next();
								printIt(" listing variable names "+iv+" "+vName );
								iv++;
							}
							
							Iterator<String> keys = em.mainVariableDataHolderHash.keySet().iterator();
							 iv = 0;
							while(keys.hasNext()) {
								String key = keys.next();
								printIt(" listing variable names as keys "+iv+" "+key );
								// Sets are 1-based, so set 1 is read only when at least one set
								// exists.
								if(OSDAVariable36Bunch.getNumberOfSets(em.mainVariableDataHolderHash.get(key)) > 0 ) {
									printIt(" corresponding to "+ OSDAVariable36Bunch.getData(em.mainVariableDataHolderHash.get(key),1).getOSDAVariableName() );
									printIt(" corresponding to "+ OSDAVariable36Bunch.getData(em.mainVariableDataHolderHash.get(key),1).getOSDAVariableName() );
								}
								iv++;
							}
						}
						
						// Check that all variables have the same number of sets
						Iterator<String> varNames = em.mainVariableHash.keySet().iterator();

						// The bounds start at the extremes so the first variable sets both. With
						// no registered variables they stay apart, and the inconsistency branch
						// below fires.
						int maxns = Integer.MIN_VALUE, minns = Integer.MAX_VALUE;
						while(varNames.hasNext()) {
							String vn = varNames.next();
							Vector<EmittanceData> vdh = em.mainVariableDataHolderHash.get(vn);
							int ns = OSDAVariable36Bunch.getNumberOfSets(vdh);
							// At the default level 0, every variable with no sets is reported.
							if(ns == 0 && debug > -1 ) printIt(vn+" number of sets "+ns);
							if(ns > maxns) maxns = ns;
							if(ns < minns) minns = ns;
						}
						if(debug > 2) printIt(" em content: "+em);

						// return ends main entirely, so any remaining states and stores are not
						// processed.
						if(maxns != minns) {
							// Inconsistent numbers of sets: stop.
							if(debug > -1)printIt(" inconsistent number of sets min!=max "+minns+"!="+maxns);
							return;
						}
						else if(maxns < 1) {
							if(debug > -1)printIt(" no sets "+maxns);
							// Moves on to the next acceleration state.
							continue;
						}
						else {
							
							for(int nsn = 1; nsn <= maxns; nsn++) {

								ColumnWiseOSDAVariableTable table = new ColumnWiseOSDAVariableTable(em.theStoreName, em.theCaseAlias, tableHeader);
								
								// Only the first table of the run carries the header.
								if(tableHeader == true) tableHeader = false;

								table.appendAllVariablesToTable(em, nsn, true);

								table.printTable(tableFile);
								
							}
						}

					} catch(NoSuchStoreException e) {
						printIt(" " +e);
						// Leaves the state loop for this store; the store loop then moves on.
						break;
					} catch(NoSuchCaseException e) {
						printIt(" " +e);
						e.printStackTrace();
					} catch(NoSetsForVariableException e) {
						printIt(" " +e);
						e.printStackTrace();
					} catch(RuntimeException e) {
						printIt(" " +e);
						e.printStackTrace();
					}

				}
			}


		}
		
	}
	

}
