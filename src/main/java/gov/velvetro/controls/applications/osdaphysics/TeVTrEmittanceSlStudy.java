/*
 * Fetches Tevatron flying-wire and related front-end variables for one transverse plane and one
 * particle species. It then walks a range of stores and writes raw and corrected emittance sets
 * into a column-wise table file. defineAndRegisterTeVFWEmittanceVariables picks variable names
 * from isProton and theEmittanceType and hands them to registerVariables for theCase. For each
 * matching AccelerationState, main builds an instance and calls the raw fetch, then the corrected
 * fetch, then generateCorrectedData, before reading any sets. The tableHeader flag lives across
 * all stores, so only the first table built in a run gets a header.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * OSDA Physics Application to study the Tevatron transverse emittance (vertical or horizontal) of
 * Protons or Antiprotons for cases 12, 13 and 15, writing raw and corrected data sets into a table.
 */
public class TeVTrEmittanceSlStudy extends TeVEmittance implements EmittanceInterface {

	/**
	 * Prefix that printIt puts in front of every console message from this class.
	 */
	private static final String ourName = "TeVTrEmittanceSlStudy";

	/**
	 * Only real constructor. Sets up an instance for the specified Store, AccelerationState and TR emittance
	 * See TeVEmittance
	 *
	 * @param aStore The Store for which this emittance is obtained.
	 * @param aState The AccelerationState for which this emittance is obtained.
	 * @param aDetector The detector used for this emittance.
	 * @param anEmittanceType The emittance type (1025 horizontal, 1026 vertical).
	 */
	public TeVTrEmittanceSlStudy(Store aStore, AccelerationState aState, int aDetector, int anEmittanceType) {
		super(aStore, aState, aDetector, anEmittanceType);
	}

	/**
	 * Stays 0 here, so every debug > 2 block in main is skipped unless this value is raised.
	 */
	private static int debug = 0 ;

	/**
	 * command line debug message
	 *
	 */
	protected static void printIt(String out) {
		System.out.println("From " + ourName + ": " + out);
	}


	/**
	 * Defines the variables to fetch for the current emittance type and particle,
	 * and registers them for the current case.
	 *
	 * @param variables HashMap into which variable instances are placed.
	 *
	 */
	public void defineAndRegisterTeVFWEmittanceVariables(HashMap<String,Variable> variables) {

		// Starts with room for 15 names and grows by one slot per extra add. A proton horizontal
		// request ends with 23 names: 17 plane-specific, 3 proton-wide and 3 common.
		Vector<String> TeVFWEmittanceVariables = new Vector<String>(15, 1);
		if (isProton) {
			// Only types 1025 and 1026 add plane-specific names; any other type registers just the
			// species-wide and common names.
			if(theEmittanceType == 1025) {
				TeVFWEmittanceVariables.add("T:FWEPAM");
				TeVFWEmittanceVariables.add("T:FWEPCE");
				TeVFWEmittanceVariables.add("T:FWEPFT");
				TeVFWEmittanceVariables.add("T:FWEPSG");

				TeVFWEmittanceVariables.add("T:FWHPAM");
				TeVFWEmittanceVariables.add("T:FWHPCE");
				TeVFWEmittanceVariables.add("T:FWHPFT");
				TeVFWEmittanceVariables.add("T:FWHPSG");

				TeVFWEmittanceVariables.add("T:SBDPIS");
				TeVFWEmittanceVariables.add("T:SBDPPS");
				TeVFWEmittanceVariables.add("T:SBDPSS");
				TeVFWEmittanceVariables.add("T:SBDPWS");

				TeVFWEmittanceVariables.add("T:SLPFH");
				TeVFWEmittanceVariables.add("T:SLPCH");
				TeVFWEmittanceVariables.add("T:SLPAH");
				TeVFWEmittanceVariables.add("T:SLPSH");
				TeVFWEmittanceVariables.add("T:SLPEX");

			} else if(theEmittanceType == 1026) {
				TeVFWEmittanceVariables.add("T:FWVPAM");
				TeVFWEmittanceVariables.add("T:FWVPCE");
				TeVFWEmittanceVariables.add("T:FWVPFT");
				TeVFWEmittanceVariables.add("T:FWVPSG");

				TeVFWEmittanceVariables.add("T:SBDPIS");
				TeVFWEmittanceVariables.add("T:SBDPPS");
				TeVFWEmittanceVariables.add("T:SBDPSS");

				TeVFWEmittanceVariables.add("T:SLPFV");
				TeVFWEmittanceVariables.add("T:SLPCV");
				TeVFWEmittanceVariables.add("T:SLPAV");
				TeVFWEmittanceVariables.add("T:SLPSV");
				TeVFWEmittanceVariables.add("T:SLPEY");
			}
			// These three are added for every proton request, whatever the plane.
			TeVFWEmittanceVariables.add("T:WEEP00");
			TeVFWEmittanceVariables.add("T:WHEP00");
			TeVFWEmittanceVariables.add("T:WVEP00");

		} else {
			if(theEmittanceType == 1025) {
				TeVFWEmittanceVariables.add("T:FWEAAM");
				TeVFWEmittanceVariables.add("T:FWEACE");
				TeVFWEmittanceVariables.add("T:FWEAFT");
				TeVFWEmittanceVariables.add("T:FWEASG");

				TeVFWEmittanceVariables.add("T:FWHAAM");
				TeVFWEmittanceVariables.add("T:FWHACE");
				TeVFWEmittanceVariables.add("T:FWHAFT");
				TeVFWEmittanceVariables.add("T:FWHASG");

				TeVFWEmittanceVariables.add("T:SBDAIS");
				TeVFWEmittanceVariables.add("T:SBDAPS");
				TeVFWEmittanceVariables.add("T:SBDASS");
				TeVFWEmittanceVariables.add("T:SBDAWS");

				TeVFWEmittanceVariables.add("T:SLAFH");
				TeVFWEmittanceVariables.add("T:SLACH");
				TeVFWEmittanceVariables.add("T:SLAAH");
				TeVFWEmittanceVariables.add("T:SLASH");
				TeVFWEmittanceVariables.add("T:SLAEX");

			} else if(theEmittanceType == 1026) {
				TeVFWEmittanceVariables.add("T:FWVAAM");
				TeVFWEmittanceVariables.add("T:FWVACE");
				TeVFWEmittanceVariables.add("T:FWVAFT");
				TeVFWEmittanceVariables.add("T:FWVASG");

				TeVFWEmittanceVariables.add("T:SBDAIS");
				TeVFWEmittanceVariables.add("T:SBDAPS");
				TeVFWEmittanceVariables.add("T:SBDASS");

				TeVFWEmittanceVariables.add("T:SLAFV");
				TeVFWEmittanceVariables.add("T:SLACV");
				TeVFWEmittanceVariables.add("T:SLAAV");
				TeVFWEmittanceVariables.add("T:SLASV");
				TeVFWEmittanceVariables.add("T:SLAEY");
			}

			TeVFWEmittanceVariables.add("T:WEEA00");
			TeVFWEmittanceVariables.add("T:WHEA00");
			TeVFWEmittanceVariables.add("T:WVEA00");

		}

		// Added for both particles and both planes.
		TeVFWEmittanceVariables.add("C:FBIANG");
		TeVFWEmittanceVariables.add("C:FBIPNG");
		TeVFWEmittanceVariables.add("T:FWFRSH");
		
		//
		// Register all the variables in the Vector, specified for the current Store and current Case
		//
		registerVariables(variables, TeVFWEmittanceVariables, theCase);
	}



	/**
	 * Test and demo method for this class.
	 *
	 *
	 */
	public static void main(String[] args) throws IOException {


		// Both ends are inclusive, so 498 store numbers are tried.
		int firstStore 	= 2500;
		int lastStore	 = 2997;
		
		boolean  tableHeader = true;
		Utilities.setInsideFireWall(false);
		boolean lookForProtons = true;
		int whatEmittance = 1026; // 1026 = vertical, 1025 = horizontal


		
		// The one-letter plane and particle codes go into the output name. For example, 1026 with
		// protons gives "vp", so tableFile becomes "2500_2997_fw_sl_study_vp_v09".
		String vh = "h";
		if(whatEmittance == 1026) vh = "v";

		String ap = "p";
		if(lookForProtons == false) ap = "a";
		


		String tableFile = Integer.toString(firstStore)+"_"+Integer.toString(lastStore)+"_fw_sl_study_"+vh+ap+"_v09";
		
		// AccelerationStates is rebuilt for each store, but its constructor takes only
		// "ColliderShot", so the list of states does not depend on istore.
		for(int istore = firstStore; istore <= lastStore; istore++) {

			Store aStore = new Store(istore);
			aStore.debug = false;
			printIt(" Store:     "+ aStore.getName()+"   "+sdFormat.format(new Date()) );

			//
			//	Check AccelerationStates and select those for the wanted particle, cases and the Tevatron
			//
			AccelerationStates as = new AccelerationStates("ColliderShot");
			// States are generated before getNumberOfStates is read; the loop below depends on
			// this.
			as.generateTransverseEmittanceStates();


			for(int ias = 0; ias < as.getNumberOfStates(); ias++) {
				AccelerationState aState = as.getAccelerationState(ias);
				// Skips states for the other particle species.
				if(aState.isProton() != lookForProtons) continue;

				// Only cases 12, 13 and 15 on accelerator 30011 are processed; every other state
				// is skipped.
				if( (aState.getCase().getCaseAlias() == 12  || aState.getCase().getCaseAlias() == 13 || aState.getCase().getCaseAlias() == 15) && aState.getAccelerator() == 30011) {
					// Only the first element of the derived detector array is passed to the
					// constructor.
					int[] aDetector = aState.deriveDetector(whatEmittance);
					printIt(" calling Emmitance for: Store "+ aStore.getName() + "\nAccelerationState "+aState+ " anEmittanceType " + whatEmittance);

					try {

						// The exceptions caught below may come from this constructor or from the
						// fetches. NoSuchStoreException ends the state loop for this store.
						TeVTrEmittanceSlStudy em = new TeVTrEmittanceSlStudy(aStore, aState, aDetector[0],whatEmittance);
						printIt(" After Emittance:  "+sdFormat.format(new Date()) );

						// The fetch result is only printed; processing continues even when it is
						// false.
						boolean ok = em.fetchFrontEndDataForRawEmittance();
						printIt(" After fetchFron.. "+sdFormat.format(new Date()) );
						printIt(" fetch ok? "+ok );
						// Corrected inputs are fetched after the raw ones. generateCorrectedData
						// then builds corrected sets from them.
						em.fetchFrontEndDataForCorrectedEmittance();
						if(debug > 2) printIt(" em: "+em);
						try {
							// An IllegalArgumentException here is logged, and the code still goes
							// on to count raw sets and write tables.
							em.generateCorrectedData();			
						} catch(IllegalArgumentException e) {
							printIt(" " +e);
							e.printStackTrace();
						}
						int ns = em.getNumberOfRawDataSets();
						printIt(" numberOfSets = "+ns);
						// With no raw sets, control moves on to the next acceleration state.
						if(ns < 1) continue;
						if(debug > 2) {
							EmittanceData ed = em.getCorrectedData(1);
							printIt(" ed: "+ ed);
						}

						// Sets are numbered from 1 through ns inclusive, so each one gets its own
						// table.
						for(int nsn = 1; nsn <= ns; nsn++) {
							// In case 14 only the first and the last set are used.
							if(aState.getCase().getCaseAlias() == 14 && nsn != 1  && nsn != ns ) continue;

							// A fresh table is built for each set; after the first one,
							// tableHeader is false for the rest of the run.
							ColumnWiseOSDAVariableTable table = new ColumnWiseOSDAVariableTable(em.theStoreName, em.theCaseAlias, tableHeader);

							if(tableHeader == true) tableHeader = false;

							// Columns are the registered variables for set nsn, followed by the
							// corrected emittance for the same set.
							table.appendAllVariablesToTable(em.mainVariableDataHolderHash, nsn, true);
							table.appendTable(em.getCorrectedData(nsn),false);
							table.printTable(tableFile);

							if(debug > 2) {
								double[] raw = em.getRawData(nsn).getBunchEmittanceValues();
								double[] corrected = em.getCorrectedData(nsn).getBunchEmittanceValues();
								for(int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
									// Flags a bunch when the corrected value differs from the raw
									// one by more than 300%, e.g. raw 2.0 and corrected 9.0 give
									// 3.5. It also flags a bunch whose corrected value is infinite
									// or NaN while its raw value is finite.
									if(StrictMath.abs((raw[nb]-corrected[nb])/raw[nb]) > 3.d ||
											( Double.isInfinite(corrected[nb]) || Double.isNaN(corrected[nb]) ) && !Double.isInfinite(raw[nb]) && !Double.isNaN(raw[nb]) ){
										printIt(" correction in error? : "+em.theStoreName+", "+em.theCaseAlias+", "+nsn+", "+nb+", "+raw[nb]+", "+corrected[nb]);
									}

								}
							}
						}

					} catch(NoSuchStoreException e) {
						printIt(" " +e);
						// Leaves the state loop, so the run moves on to the next store.
						break;
					} catch(NoSuchCaseException e) {
						printIt(" " +e);
						e.printStackTrace();
					} catch(NoSetsForVariableException e) {
						// A missing set for a variable prints only the message, with no stack
						// trace, and the next state is tried.
						printIt(" " +e);
					} catch(RuntimeException e) {
						printIt(" " +e);
						e.printStackTrace();
					}

				}
			}

		}

	}


}
