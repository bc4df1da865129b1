package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osdaphysics.NoSetsForVariableException;
import gov.velvetro.controls.applications.osdaphysics.NoSuchStoreException;

import java.text.DateFormat;
import java.util.Date;

/**
 BunchDataCollection class for the Tevatron
*/
public class TeVDataCollection extends BunchDataCollection  {
    /**
     * Shared by every instance. The Store/Case constructors make the newest instance its owner;
     * the AcceleratorState constructor leaves the owner unchanged.
     */
    protected static Debug dp = new Debug(0);
/**
 TeVDataCollection constructor.

 @param aState the AcceleratorState, see the class AcceleratorState, contains most of the information of interest, Store, Case, Device ...
 
@param aDetector Only to be   Tevatron detectors
*/

    public TeVDataCollection (AcceleratorState aState, Detector aDetector) {
	super (aState, aDetector);
    }
/**
  TeVDataCollection constructor.

  @param aStore the Store, see the class Store
  @param aCase the Case, see the class Case
  @param anAccelerator should be the Tevatron; otherwise a warning is printed.
  @param aDetector Only Tevatron detectors
*/
    public TeVDataCollection (Store aStore, Case aCase,
		    Accelerator anAccelerator,
		    Detector aDetector) {
	super(aStore, anAccelerator, aCase, aDetector);
	dp.setOwner(this);
	// A mismatch is only logged at level 0, and construction still goes ahead.
	if (! anAccelerator.equals("TEVATRON")) {
	    dp.pln(0, "Creating class TeVDataCollection, but, yet, we are not passed a Tevatron accelerator object (" +
	    anAccelerator + ").  Go figure!");
	}
    }

/**
TeVDataCollection constructor for a Tevatron Store. 
The accelerator is derived from Store and Case and must
be consistent with the legal Tevatron accelerators (TEVATRON).
@param aStore is the store number
@param aCase the case number. Only for TEVATRON.
@param aDetector Only for Tevatron Detectors.
*/
    public TeVDataCollection(Store aStore, Case aCase, Detector aDetector) {
	// The accelerator is built here from the case and store, so this form always yields a Tevatron
	// collection.
	super(new Tevatron(aCase, aStore), aDetector);
	dp.setOwner(this);
    }

/**
TeVDataCollection constructor for a Tevatron Store. 
The accelerator is derived from Store and Case and must
be consistent with the legal Tevatron accelerators (TEVATRON).
@param aStore is the store number
@param aCase the case number. Only for TEVATRON.
@param aDetector Only for Tevatron Detectors.
@param aParticle an instance of the particle class.
*/
    public TeVDataCollection (Store aStore, Case aCase, Detector aDetector, 
    Particle aParticle) {
	super(new Tevatron (aCase, aStore, aParticle), aDetector);
	dp.setOwner(this);
    }

/**
 Registers the variables needed for the emittance of this detector and particle.
*/
    @Override
    public void defineAndRegisterEmittanceVariables() {
        // The store number selects variable names. From 3326 on, the SBD..MS variable is added,
        // which algorithm 3 reads. Below 2149 the SS variant is used, and from 2149 the WS
        // variant.
        int iStore = getStore().getNumber();
	if (getAccelerator().getParticle().isProton()) {
	// Protons
	      if (iStore >= 3326) {
		   getHash().addUniqueString("T:SBDPMS") ;
	      }
	    if( getDetector().isHorizontal() ) {
         
	         getHash().addUniqueString("T:FWEPSG");
                 getHash().addUniqueString("T:FWHPSG");
			// generateCorrectedData picks the SBD name with the same 2149 cutoff, so the two
			// places must change together.
			if (iStore < 2149) {
			   getHash().addUniqueString("T:SBDPSS");
			} else {
			   getHash().addUniqueString("T:SBDPWS");
			}
	        getHash().addUniqueString("T:WEEP00");
                getHash().addUniqueString("T:WHEP00");
            } else if (getDetector().isVertical()) {

	         getHash().addUniqueString("T:FWVPSG");
	        getHash().addUniqueString("T:WVEP00");

	    } else if (getDetector().isLongitudinal()) {
			if (iStore < 2149) {
			   getHash().addUniqueString("T:SBDPSS");
			} else {
			   getHash().addUniqueString("T:SBDPWS");
			}
	    }
	} else {
	// Antiprotons
	      if (iStore >= 3326) {
		   getHash().addUniqueString("T:SBDAMS") ;
	      }
	   if( getDetector().isHorizontal() ) {
	       getHash().addUniqueString("T:FWEASG");
                   getHash().addUniqueString("T:FWHASG");

			if (iStore < 2149) {
			   getHash().addUniqueString("T:SBDASS");
			} else {
			   getHash().addUniqueString("T:SBDAWS");
			}
		
	        getHash().addUniqueString("T:WEEA00");
                getHash().addUniqueString("T:WHEA00");

	    } else if (getDetector().isVertical()) {

	         getHash().addUniqueString("T:FWVASG");
	         getHash().addUniqueString("T:WVEA00");

	    } else if (getDetector().isLongitudinal()) {
			if (iStore < 2149) {
			   getHash().addUniqueString("T:SBDASS");
			} else {
			   getHash().addUniqueString("T:SBDAWS");
			}
	    }
	}

	// Only transverse detectors register T:FWFRSH.
	if (! getDetector().isLongitudinal()) {
		getHash().addUniqueString("T:FWFRSH");
	}

	// Must come after the last addUniqueString, since it registers what has been collected so far
	// for this case.
	getHash().registerVariables(getCase()); 
    }

/**
Generates corrected data with algorithm 2.
@see #generateCorrectedData(int)
*/
   @Override
   public boolean generateCorrectedData () {
        int alg = 2;
        int iStore = getStore().getNumber();
	if (iStore < 3326) {
          alg = 2;
        }
	// Always delegates with algorithm 2, whatever the store number.
	return generateCorrectedData(alg);
   }

/**
 Generates corrected emittance data for this object with the given algorithm.
 Each generated sample of corrected data is added to the object, and the
 BunchDataCollection.emittanceDataCorrected flag is set to true.
 
    @param alg 0 (raw data copied as corrected data, with Device name
      "<emittance name>_CRAW"), 1, 2 or 3
    @return true if corrected emittance data was generated
    @throws IllegalArgumentException if no corrected data was generated, e.g.
      for an unknown algorithm or an unsupported combination of Accelerator,
      Detector, Particle and Store.
 */
    public boolean generateCorrectedData(int alg) {
	
	// Lattice functions are taken for this collection's store.
	TevatronCalculations t = new TevatronCalculations
	    (this, new LatticeFunctionFactory(getStore()));

	// Fetch data required for the corrected emittance
	if (!frontEndDataForCorrectedEmittanceFetched) {
	    // Corrected-emittance front-end data is fetched at most once per object. A missing set is
	    // printed at debug level 1 and rethrown, so nothing is generated.
	    try {
		fetchFrontEndDataForCorrectedEmittance();
	    } catch (NoSetsForVariableException e) {
		if (dp.shouldPrint(1)) {e.printStackTrace();};
		throw e;
	    }
	}

	int iStore = getStore().getNumber();

        switch (alg) {

	case 0: { //raw data considered corrected
	    // Raw emittance data is copied as corrected data; the Device of
	    // each copy gets the suffix "_CRAW".
	    
	    if (! frontEndDataForRawEmittanceFetched) {
		// Unlike the corrected fetch above, missing raw sets are only logged, and the copy uses
		// whatever raw sets exist.
		try {    
		    fetchFrontEndDataForRawEmittance();
		} catch (NoSetsForVariableException e) {
                      if (dp.shouldPrint(1)) {dp.pln(1, " Will try to skip " + e);e.printStackTrace();};
		}
	    }

            dp.pln(1,"Hash table contents: " +  getHash());
	    
	    int ns = getNumberOfRawDataSets();
	    // Set numbers run from 1 to ns inclusive. Arrays from getData are read at indices 1..ns,
	    // so they need at least ns+1 entries.
	    for (int nsn = 1; nsn <= ns; nsn++) {
		BunchData rData = getRawData(nsn);
		EmittanceData cData = new EmittanceData(rData);
		// For example, a raw Device "T:WHEP00" becomes "T:WHEP00_CRAW".
		String avn = rData.getDevice() + "_CRAW";
		cData.setDevice(avn);
		addCorrectedData(cData);
		// Set inside the loop, so with zero sets the flag is not set here and the check after the
		// switch may throw.
		this.emittanceDataCorrected = true;  
	    }
	    break;

	}
	case 1:

	    // Algorithm 1 matches only the detector named exactly FLYING_WIRE. Any other detector adds
	    // nothing.
	    if (getDetector().equals("FLYING_WIRE")) {
    		if (getDetector().isHorizontal()) {

		    // Older stores use the "_1" variables
		    String sigmaE11;
		    String sigmaE17;
		    // Stores below 2190 read the "_1" sigma variables. This cutoff differs from the 2149
		    // used for SBD names.
		    if (iStore < 2190) {
		       sigmaE11 = "T:FWHPSG_1";
		       sigmaE17 = "T:FWEPSG_1";
		    } else {
		       sigmaE11 = "T:FWHPSG";
		       sigmaE17 = "T:FWEPSG";
		    }
		    String correctedVariableName = "T:WHEP00_CFE";

		    if (! getParticle().isProton()) {
			if (iStore < 2190) {
			    sigmaE11 = "T:FWHASG_1";
                            sigmaE17 = "T:FWEASG_1";
			} else {   
			    sigmaE11 = "T:FWHASG";
			    sigmaE17 = "T:FWEASG";
			}

			correctedVariableName = "T:WHEA00_CFE";
		    } 

		    BunchData[] sgDataE11 = getHash().getData(sigmaE11); 
		    BunchData[] sgDataE17 = getHash().getData(sigmaE17); 
		    // The count comes from the E11 variable. The E17 array is read at the same indices, so
		    // it must hold as many sets.
		    int ns = getNumberOfSets(sigmaE11);
		    for (int nsn = 1; nsn <= ns; nsn++) {
			BunchData emits = t.computeTeVHorizontalEmittanceE11E17
			    (sgDataE11[nsn], sgDataE17[nsn]);
			emits.setDevice(correctedVariableName);
			// Each result carries the date of its E11 sample.
			emits.setDataDate
			    (sgDataE11[nsn].getDataDate());
			addCorrectedData(emits);
			this.emittanceDataCorrected = true;                           
		    }
    		} else if (getDetector().isVertical()) {
		    
		    String sigmaE11;
		    if (iStore < 2190) {       
		       sigmaE11 = "T:FWVPSG_1";
		    } else {
		       sigmaE11 = "T:FWVPSG";
		    }
		    String correctedVariableName = "T:WVEP00_CFE";

		    if (! getParticle().isProton()) {
			if (iStore < 2190) {
			    sigmaE11 = "T:FWVASG_1";
			} else {   
			    sigmaE11 = "T:FWVASG";
			}

			correctedVariableName = "T:WVEA00_CFE";
		    } // if

		    BunchData[] sgDataE11 = getHash().getData(sigmaE11); 
		    int ns = getNumberOfSets(sigmaE11);
		    for (int nsn = 1; nsn <= ns; nsn++) {
			BunchData emits = t.computeTeVVerticalEmittanceE11
			    (sgDataE11[nsn]);
			emits.setDevice(correctedVariableName);
                        emits.setDataDate
			    (sgDataE11[nsn].getDataDate());
			addCorrectedData(emits);
			this.emittanceDataCorrected = true;                           
		    }
		} // if horizontal/vertical
		
	    } // if (getDetector().equals("FLYING_WIRE"))
	    
	    break;

	case 2:

	    // Transverse emittance from flying wire data, together with SBD data
	    if (getDetector().isAFlyingWire() && getDetector().isTevatronDetector()) {
		if (getDetector().isHorizontal()) {

		    String sigmaE = "T:FWHPSG";
		    // The E11 position is assumed unless the detector is FLYING_WIRE_E17.
		    boolean isAtE11 = true;
		    String correctedVariableName = "T:WHEP00_CSBD";
		    if (getDetector().equals("FLYING_WIRE_E17")) {
			sigmaE = "T:FWEPSG";
			isAtE11 = false;
		    }

		    String sbddt = "T:SBDPWS";
		    if (iStore < 2149) {
			sbddt = "T:SBDPSS";
		    }

		    if (! getParticle().isProton()) {
			sigmaE = "T:FWHASG";
			if (getDetector().equals("FLYING_WIRE_E17")) {
			    sigmaE = "T:FWEASG"; 
			}
			sbddt = "T:SBDAWS";
			if (iStore < 2149) {
			   sbddt = "T:SBDASS";
			}
			correctedVariableName = "T:WHEA00_CSBD";
		    }

		    BunchData[] sgDataE = getHash().getData(sigmaE);  
		    BunchData[] sbddtData = getHash().getData(sbddt);  
		    // The count comes from the sigma variable, and the SBD array is read at the same
		    // indices.
		    int ns = getNumberOfSets(sigmaE);
		    dp.pln(3, "Algorithm 2, numSets= " + ns);

                    BunchData cData;
		    for (int nsn = 1; nsn <= ns; nsn++) {
			// antiprotons of stores 2149 to 3239 take the alternative computation
			if (getParticle().isProton() || iStore < 2149 || iStore >= 3240) {
			      cData = t.computeTeVHorizontalEmittanceMDC
				    (isAtE11, sgDataE[nsn], sbddtData[nsn], false);
			} else { 

			    cData = t.computeTeVHorizontalEmittanceMDC
			     (isAtE11, sgDataE[nsn], sbddtData[nsn], true);
			}
			cData.setDevice(correctedVariableName);
			cData.setDataDate(sgDataE[nsn].getDataDate());
			addCorrectedData(cData);
			this.emittanceDataCorrected = true;                           
		    }
    		} else if (getDetector().isVertical()) {
		    String sigmaE11 = "T:FWVPSG";
		    String correctedVariableName = "T:WVEP00_CSBD";
		    if (! getParticle().isProton()) {
			sigmaE11 = "T:FWVASG"; 
			correctedVariableName = "T:WVEA00_CSBD";
		    }
		    BunchData[] sgDataE11 = getHash().getData(sigmaE11);  
		    int ns = getNumberOfSets(sigmaE11);
		    for (int nsn = 1; nsn <= ns; nsn++) {
			BunchData cData = t.computeTeVVerticalEmittanceMDC(sgDataE11[nsn]);
			cData.setDevice(correctedVariableName);
			cData.setDataDate(sgDataE11[nsn].getDataDate());
			addCorrectedData(cData);
			this.emittanceDataCorrected = true;
		    } // for
		} // if horizontal/vertical
	    } 
	    
	    // Tested on its own rather than as an else of the flying-wire branch.
	    if (getDetector().equals("SBD") && getDetector().isLongitudinal()) { 
		// Longitudinal emittance from SBD data
		    String sbddt = "T:SBDPWS";
		    if (iStore < 2149) {
			   sbddt = "T:SBDPSS";
		    }

		    String correctedVariableName = "T:SBDPES_CSBD";
		    if (! getParticle().isProton()) {
			sbddt = "T:SBDAWS";
			if (iStore < 2149) {
			   sbddt = "T:SBDASS";
			}              
			correctedVariableName = "T:SBDAES_CSBD";
		    } // if
		    BunchData[] sbddtData = getHash().getData(sbddt);  
		    int ns = getNumberOfSets(sbddt);
		    for (int nsn = 1; nsn <= ns; nsn++) {
			BunchData cData = t.computeTeVLongitudinalEmittance(sbddtData[nsn]);
			cData.setDevice(correctedVariableName);
			cData.setDataDate(sbddtData[nsn].getDataDate());
			addCorrectedData(cData);
			this.emittanceDataCorrected = true;
		    } // for
    	} // end of getDetector().equals("SBD") per algorithm 2
	
	break;

        case 3:
        // Algorithm 3 only applies to stores from 3326 on
        if (iStore >= 3326) {
    	    if ( getDetector().isAFlyingWire() && getDetector().isTevatronDetector()) {
			String sigmaE = "T:FWHPSG";
			String correctedVariableName = "T:WHEP00_CSMS";
	                String sbdms = "T:SBDPMS";

			if (getDetector().isHorizontal()) {

                                sigmaE = "T:FWHPSG";
                                correctedVariableName = "T:WHEP00_CSMS";
		                if (getDetector().equals("FLYING_WIRE_E17")) {       
    			            sigmaE = "T:FWEPSG";
		                } 
				if (! getParticle().isProton()) {
				    sigmaE = "T:FWHASG";
				    if (getDetector().equals("FLYING_WIRE_E17")) {
					 sigmaE = "T:FWEASG";
				    }
				     // SBDAMS is registered only from store 3326 on, which matches the guard
				     // above.
				     sbdms = "T:SBDAMS";
				    correctedVariableName = "T:WHEA00_CSMS";
				} // if
			} else if (getDetector().isVertical() && (getDetector().equals("FLYING_WIRE") || getDetector().equals("FLYING_WIRE_E11"))) {

			     sigmaE = "T:FWVPSG";
			     correctedVariableName = "T:WVEP00_CSMS";
			     if (! getParticle().isProton()) {
			          sigmaE = "T:FWVASG";             
				  sbdms = "T:SBDAMS";
				  correctedVariableName = "T:WVEA00_CSMS";                    
			     }

			} // if vert

		  BunchData[] sgDataE = getHash().getData(sigmaE);
		  BunchData[] sbdmsData = getHash().getData(sbdms);
		  int ns = getNumberOfSets(sigmaE);
		  for (int nsn = 1; nsn <= ns; nsn++) {
		      BunchData cData = 
			  t.computeTeVTransverseEmittance
			  (getDetector(), sgDataE[nsn], sbdmsData[nsn]); 
		      cData.setDevice(correctedVariableName);
		      cData.setDataDate(sgDataE[nsn].getDataDate());
		      addCorrectedData(cData);
		      this.emittanceDataCorrected = true;                           
		  }

	     }

	    // Longitudinal SBD output uses the same computation and _CSBD names as algorithm 2.
	    if (getDetector().equals("SBD") && getDetector().isLongitudinal()) {
		// Longitudinal emittance from SBD data
		    String  sbddt = "T:SBDPWS";
		    if (iStore < 2149) {
			   sbddt = "T:SBDPSS";
		    }

		    String correctedVariableName = "T:SBDPES_CSBD";
		    if (! getParticle().isProton()) {
			sbddt = "T:SBDAWS";
			if (iStore < 2149) {
			   sbddt = "T:SBDASS";
		        }              
			correctedVariableName = "T:SBDAES_CSBD";
		    } // if
		    BunchData[] sbddtData = getHash().getData(sbddt);  
		    int ns = getNumberOfSets(sbddt);
		    for (int nsn = 1; nsn <= ns; nsn++) {
			BunchData cData = t.computeTeVLongitudinalEmittance(sbddtData[nsn]);
			cData.setDevice(correctedVariableName);
			cData.setDataDate(sbddtData[nsn].getDataDate());
			addCorrectedData(cData);
			this.emittanceDataCorrected = true;
		    } // for longit loop
	    } // if sbd wire

	} // if iStore

	break;


	// An unknown algorithm is only logged, and no data is added here.
	default:
	    dp.pln(0, "Illegal algorithm specified: " + alg);
    }

    // The flag is a field, so it also reflects corrected data added by earlier calls on this
    // object.
    if (! this.emittanceDataCorrected) {
	String msg = "No generateCorrectedData implementation for this argument "
	    + "combination";
	IllegalArgumentException e =
	    new IllegalArgumentException(msg + ":\n\t" + getCase() + "; detector: " 
				     + getDetector() + "; accelerator: " + getAccelerator()
				     + "; algorithm: " + alg);
	throw e;
    }

    // Only reached when the flag is true, so a completed call never returns false.
    return this.emittanceDataCorrected;
    }

    public static void main(String args[]) {
	int firstStore = 3586;
        int whatEmittance = 1025;   // 1026 selects vertical, otherwise horizontal
	boolean tableHeader = true;

  	// With lastStore equal to firstStore, the loop covers the single store 3586.
  	int lastStore = firstStore;
        boolean lookForProtons = true;

	String vh = "h";
	if (whatEmittance == 1026) {
		vh = "v";
  	}
	String ap = "p";
	if (! lookForProtons) {
		ap = "a";
	}

	// For example, "3586_3586_TeVDataCollection_hp_v703.txt" for horizontal protons.
	String tableFile = Integer.toString
		(firstStore) + "_" + Integer.toString(lastStore) +
		"_TeVDataCollection_" + vh + ap + "_v703.txt";

	Utilities.
	    setInsideFireWall(false); 

	 for	 (int istore = firstStore; istore <= lastStore; istore++) {
	// Fetch a Case.
	Case aCase = 
	    new Case("ColliderShot", 4);

	Store aStore = new Store(istore);

  	Tevatron tev = new Tevatron (aCase, aStore);

	DateFormat f = DateFormat.getDateInstance();
	System.out.println(" Store:     " + aStore.getName() + "   " + f.format(new Date()));

	Detector aDetector = new Detector(20002, whatEmittance);
	TeVDataCollection tem = new TeVDataCollection(tev, aDetector);
	System.out.println("Instantiated TeVDataCollection for: " + aCase + ", Accelerator: "
		+ tem.getAcceleratorName() + ", Detector: " + tem.getDetector());

	AccStates as = new AccStates("ColliderShot");
	as.generateTransverseEmittanceStates();

	for (int ias = 0; ias < as.getNumberOfStates(); ias++) {
		AcceleratorState aState = as.getAccelerationState(ias);

	// Only states with case alias 13, a Tevatron accelerator and the requested particle are
	// processed.
	if	(aState.getCase().getCaseAlias() == 13
		    && aState.getAccelerator().equals("TEVATRON") 
		    && aState.getParticle().isProton() == lookForProtons) {

	TevatronCalculations tev1;
	// An existing TevatronCalculations is reused. Otherwise the state is wrapped with lattice
	// functions for the current date.
	if (aState instanceof TevatronCalculations) {
		tev1 = (TevatronCalculations) aState;
	} else {
		tev1 = new TevatronCalculations (aState, new LatticeFunctionFactory(new Date())); 
	}
		Detector theDetector = 
		    DetectorFactory.deriveDetector(tev1, whatEmittance);
		System.out.println(" calling Emittance for: Store " + aStore.getName() + "\n " 
			+ aState +
		 " EmittanceType " + theDetector.getDetectorName());
		try {
			// The store is set before the collection is built, so the collection reads this store.
			tev1.setStore(aStore);
			TeVDataCollection em = 
				new TeVDataCollection (tev1, theDetector);
			// This local dp hides the static field and prints at level 2 for em.
			Debug dp = new Debug(2, em);
	                DateFormat fmt = DateFormat.getDateInstance();
        	        System.out.println(" After Emittance:  " + fmt.format(new Date()));
			boolean ok = em.fetchFrontEndDataForRawEmittance();
			System.out.println(" After fetchFron.. "  + fmt.format(new Date()));
			System.out.println(" fetch ok? " + ok);
			em.fetchFrontEndDataForCorrectedEmittance();
			dp.pln(3, " em: " + em);
                        // Algorithm 3 produces data only from store 3326 on; 3586 qualifies.
                        int counter = 3;   // algorithm
		  	em.generateCorrectedData(counter);
			int ns = em.getNumberOfCorrectedDataSets();
                        System.out.println(" numberOfSets = " + ns);
			if (ns >=1 ) {
                            dp.pln(3);
			    dp.pln(1," Last Set Date      "  + ns + " " + fmt.format (new Date(em.getSetDate(ns))) );
			    dp.pln(3," em after sort: " + em);
			    int oset = -1;
			    ColumnWiseOSDAVariableTable table = null;
			    for (int nsn = 1; nsn <= ns; nsn++) {
				int tset = em.getRawData(nsn).getAcceleratorState().
				    getSet();
				// The first row builds the table with a header. After that, a new headerless table
				// starts whenever the set number changes.
				if (tableHeader) {
					table = new ColumnWiseOSDAVariableTable(em.getStore().getName(), em.getCase().getCaseAliasString(), tableHeader);
					tableHeader = false;
				} else if (oset != tset) {
				   
				    // An oset of -1 means no set has been seen yet.
				    if (oset != -1)
					table.printTable(tableFile);
				    table = new ColumnWiseOSDAVariableTable(em.getStore().getName(), em.getCase().getCaseAliasString(), tableHeader);
				}
				dp.pln(3," Set Date      "  + nsn + " " + 
                     fmt.format (new Date(em.getSetDate(nsn))) );

				// The first row of each set passes true to appendAllVariablesToTable; later rows
				// of the same set pass false.
				if (oset != tset) {
				    oset = tset;
                                     table.appendAllVariablesToTable(em.getHash(), nsn, true);
				    table.appendTable(em.getRawData(nsn), false);
                                    table.appendTable(em.getCorrectedData(nsn), false);
				} else {
                                     table.appendAllVariablesToTable(em.getHash(), nsn, false);
				    table.appendTable(em.getRawData(nsn), false);
                                    table.appendTable(em.getCorrectedData(nsn), false);
				}
			    // Inside the row loop, so the table file is written after every row.
			    table.printTable(tableFile);
                        } // for
			} // if
		    } catch (NoSuchStoreException e) {
			System.out.println(e);
			// A missing store ends the state loop. Other exceptions are printed, and the next
			// state is tried.
			break;
		    } catch (NoSetsForVariableException e) {
			System.out.println(e);
		    } catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		    }
		} // if
	    } // for
        
		} // for   
	} // main
}
