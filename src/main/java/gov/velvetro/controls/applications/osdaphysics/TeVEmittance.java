/*
 * Builds corrected per-bunch emittance data sets for one store, from front-end variables chosen by
 * particle type, detector, emittance type and store number. fetchFrontEndDataForCorrectedEmittance
 * registers the variable names into mainVariableHash and loads their data once.
 * generateCorrectedData then reads those sets and turns each one into an EmittanceData through
 * theState's compute methods, appending the results to correctedEmittanceDataHolder. The state
 * that drives this lives in the inherited Emittance fields: the fetch flags, isProton,
 * theDetector, theEmittanceType and theStore. The main method is a test driver that runs the whole
 * sequence for one store and writes column tables to a text file.
 */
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
 * Declares no instance fields of its own; every field used below comes from Emittance, so both
 * constructors only delegate to it.
 */
public class TeVEmittance extends Emittance implements EmittanceInterface {

    private static final String ourName = "TeVEmittance";

    /**
     * Takes accelerator, case and particle type from an AccelerationState rather than passing them
     * separately.
     */
    public TeVEmittance(Store aStore, AccelerationState aState,
			int aDetector, int anEmittanceType)
    {
        super(aStore, aState, aDetector, anEmittanceType);
    }

 // will explicitly define case in which emittance is defined
    public TeVEmittance(Store aStore, Case aCase, int anAccelerator,
			int aDetector, int anEmittanceType, boolean aProton)
    {
        super(aStore, aCase, anAccelerator, aDetector, anEmittanceType, aProton);
    }

    /**
     * Writes to standard output with a fixed prefix so these lines can be told apart from the
     * other emittance classes' output.
     */
    protected static void printIt(String out) {
        System.out.println("From TeVEmittance: "+out);
    }

    /**
     * Runs only once per instance: a second call finds the flag set and returns false, even if the
     * first fetch succeeded. The flag is set after fetchAndProcessVariables returns, whatever its
     * result, so a failed fetch is not retried. If the fetch throws instead, the flag stays false.
     */
    @Override
    public boolean fetchFrontEndDataForCorrectedEmittance() {
        boolean ok = false;
        if (frontEndDataForCorrectedEmittanceFetched) return ok;
	defineAndRegisterTeVEmittanceVariables(mainVariableHash);

	ok =  fetchAndProcessVariables(mainVariableDataHolderHash,
				       mainVariableHash, theStore, isProton);
	frontEndDataForCorrectedEmittanceFetched = true;
        return ok;
    }

    /**
     * Chooses the variable names this instance needs and registers them against theCase in the
     * given map. Example: proton, store 3586, type 1025 gives T:SBDPMS, T:FWEPSG, T:FWHPSG,
     * T:SBDPWS, T:WEEP00, T:WHEP00 and T:FWFRSH, seven names.
     */
    public void defineAndRegisterTeVEmittanceVariables(HashMap<String, Variable> variables)
    {
	Vector<String> TeVFWEmittanceVariables = new Vector<String>(15, 1);

	// The store name must parse as an integer, or this throws NumberFormatException; the number
	// picks between variables by the thresholds 2149 and 3326.
	int iStore = Integer.parseInt(theStore.getName());

	if (isProton) {
	    // Variable read by algorithm 3, which only runs for stores from 3326 on.
	    if (iStore >= 3326) {
		TeVFWEmittanceVariables.add("T:SBDPMS");
	    }
            if (theEmittanceType == 1025) {
		TeVFWEmittanceVariables.add("T:FWEPSG");
		TeVFWEmittanceVariables.add("T:FWHPSG");
		// Stores below 2149 read the SS variant of this variable and later stores the WS variant;
		// generateCorrectedData picks the same variant by the same threshold.
		if (iStore < 2149) {
		    TeVFWEmittanceVariables.add("T:SBDPSS");
		} else {
		    TeVFWEmittanceVariables.add("T:SBDPWS");
		}
		TeVFWEmittanceVariables.add("T:WEEP00");
		TeVFWEmittanceVariables.add("T:WHEP00");
	    } else if (theEmittanceType == 1026) {
		TeVFWEmittanceVariables.add("T:FWVPSG");
		TeVFWEmittanceVariables.add("T:WVEP00");
	    } else if (theEmittanceType == 1027) {
		if (iStore < 2149) {
		    TeVFWEmittanceVariables.add("T:SBDPSS");
		} else {
		    TeVFWEmittanceVariables.add("T:SBDPWS");
		}
	    }
	} else { // is Anti-proton
	    // The antiproton branch mirrors the proton one with the A names in place of the P names.
	    if (iStore >= 3326) {
		TeVFWEmittanceVariables.add("T:SBDAMS");
	    }
            if (theEmittanceType == 1025) {
		TeVFWEmittanceVariables.add("T:FWEASG");
		TeVFWEmittanceVariables.add("T:FWHASG");
		if (iStore < 2149) {
		    TeVFWEmittanceVariables.add("T:SBDASS");
		} else {
		    TeVFWEmittanceVariables.add("T:SBDAWS");
		}
		TeVFWEmittanceVariables.add("T:WEEA00");
		TeVFWEmittanceVariables.add("T:WHEA00");
	    } else if (theEmittanceType == 1026) {
		TeVFWEmittanceVariables.add("T:FWVASG");
		TeVFWEmittanceVariables.add("T:WVEA00");
	    } else if (theEmittanceType == 1027) {
		if (iStore < 2149) {
		    TeVFWEmittanceVariables.add("T:SBDASS");
		} else {
		    TeVFWEmittanceVariables.add("T:SBDAWS");
		}
	    }
	}

	// Type 1027 reads no T:FWFRSH; the other types read it whatever the particle.
	if (theEmittanceType != 1027) {
	    TeVFWEmittanceVariables.add("T:FWFRSH");
	}

	registerVariables(variables, TeVFWEmittanceVariables, theCase);

    }

    @Override
    public boolean generateCorrectedData() {
	// Every path hands algorithm 2 to the overload, whatever the store number.
	int alg = 2;
        int iStore = Integer.parseInt(theStore.getName());

	if (iStore < 3326) {
	    alg = 2;
	}
	return generateCorrectedData(alg);
    }

    /**
     * Dispatches on alg, from 0 to 3; any other value produces nothing and ends in the exception
     * below. Each branch reads data sets 1 through ns from arrays returned by getData, so those
     * arrays are indexed from 1. Repeated calls append to correctedEmittanceDataHolder again
     * rather than replacing earlier results.
     */
    public boolean generateCorrectedData(int alg) {
        // Makes sure the corrected-emittance variables are loaded. A missing data set is printed
        // and rethrown here, because no algorithm can run without it.
        if (!frontEndDataForCorrectedEmittanceFetched) {
            try {
                fetchFrontEndDataForCorrectedEmittance();
            } catch (NoSetsForVariableException e) {
                if (debug > -2) {
		    e.printStackTrace();
		}
		throw e;
            }
        }

        int iStore = Integer.parseInt(theStore.getName());

	// Algorithm 0 applies no correction: each raw set is copied and renamed with a _CRAW suffix.
	if (alg == 0) {
            if (!frontEndDataForRawEmittanceFetched) {
                try {
                    // Unlike the corrected fetch above, a missing raw data set is only reported
                    // and skipped, so the loop below may find fewer raw sets.
                    fetchFrontEndDataForRawEmittance();
                } catch (NoSetsForVariableException e) {
                    if (debug > 0) {
                        printIt(" Will try to skip "+e);
                        e.printStackTrace();
                    }
                }
            }
            if (debug > 1) {
                Iterator varNames = mainVariableHash.keySet().iterator();
                while (varNames.hasNext()) {
                    String vName = (String) varNames.next();
                    printIt(" listing " + vName);
                }
            }

            EmittanceData rData = null;
            EmittanceData cData = null;
            int ns = getNumberOfRawDataSets();
            for (int nsn = 1; nsn <= ns; nsn++) {
                rData = getRawData(nsn);
		cData = new EmittanceData(rData);
                String avn = rData.getOSDAVariableName()+"_CRAW";
                cData.setOSDAVariableName(avn);
                correctedEmittanceDataHolder.add(cData);
                emittanceDataCorrected = true;
            }
        } else if (alg == 1) {
            // Algorithm 1 exists only for accelerator 30011 with detector 20002. Any other
            // combination leaves emittanceDataCorrected unchanged, which then decides whether the
            // exception below is thrown.
            if (theAccelerator == 30011) {
		if (theDetector == 20002) {
		    if (theEmittanceType == 1025) {
			String sigmaE11 = null;
			String sigmaE17 = null;
			// Before store 2190 the sigma data are read from the variables suffixed _1; from 2190
			// on, from the plain names.
			if (iStore < 2190) {
			    sigmaE11 = "T:FWHPSG_1";
			    sigmaE17 = "T:FWEPSG_1";
			} else {
			    sigmaE11 = "T:FWHPSG";
			    sigmaE17 = "T:FWEPSG";
			}
			String correctedVariableName = "T:WHEP00_CFE";
			if (!isProton) {
			    if (iStore < 2190) {
				sigmaE11 = "T:FWHASG_1";
				sigmaE17 = "T:FWEASG_1";
			    } else {
				sigmaE11 = "T:FWHASG";
				sigmaE17 = "T:FWEASG";
			    }
			    correctedVariableName = "T:WHEA00_CFE";
			}
			OSDAVariable36BunchData[] sgDataE11 = getData(sigmaE11);
			OSDAVariable36BunchData[] sgDataE17 = getData(sigmaE17);
			// The set count comes from the first sigma variable alone, so the second array must
			// hold at least as many sets.
			int ns = getNumberOfSets(sigmaE11);
			for (int nsn = 1; nsn <= ns; nsn++) {
			    EmittanceData cData = new EmittanceData();
			    cData.setOSDAVariableName(correctedVariableName);
			    cData.setSetNumber(nsn);
			    cData.setDate(sgDataE11[nsn].getDate());

			    double[] sgValuesE11 = sgDataE11[nsn].getBunchDataValues();
			    double[] sgValuesE17 = sgDataE17[nsn].getBunchDataValues();
			    double[] bunchEmittanceValues =
				theState.computeTeVHorizontalEmittanceE11E17(sgValuesE11, sgValuesE17);
			    cData.setBunchEmittanceValues(bunchEmittanceValues);
			    correctedEmittanceDataHolder.add(cData);
			    emittanceDataCorrected = true;
			}
		    } else if (theEmittanceType == 1026) {
			String sigmaE11 = null;
			if (iStore < 2190) {
			    sigmaE11 = "T:FWVPSG_1";
			} else {
			    sigmaE11 = "T:FWVPSG";
			}
			String correctedVariableName = "T:WVEP00_CFE";
			if (!isProton) {
			    if (iStore < 2190) {
				sigmaE11 = "T:FWVASG_1";
			    } else {
				sigmaE11 = "T:FWVASG";
			    }
			    correctedVariableName = "T:WVEA00_CFE";
			}
			OSDAVariable36BunchData[] sgDataE11 = getData(sigmaE11);
			int ns = getNumberOfSets(sigmaE11);
			for (int nsn = 1; nsn <= ns; nsn++) {
			    EmittanceData cData = new EmittanceData();
			    cData.setOSDAVariableName(correctedVariableName);
			    cData.setSetNumber(nsn);
			    cData.setDate(sgDataE11[nsn].getDate());

			    double[] sgValuesE11 = sgDataE11[nsn].getBunchDataValues();
			    double[] bunchEmittanceValues =
				theState.computeTeVVerticalEmittanceE11(sgValuesE11);
			    cData.setBunchEmittanceValues(bunchEmittanceValues);
			    correctedEmittanceDataHolder.add(cData);
			    emittanceDataCorrected = true;
			}
		    }
		}
            }
        } else if (alg == 2) {
            if (theAccelerator == 30011) {
		// Algorithm 2 covers transverse emittance for detectors 20002, 20003 and 20004.
		if (theDetector == 20002 || theDetector == 20003 || theDetector == 20004) {
		    if (theEmittanceType == 1025 && (theDetector == 20002 || theDetector == 20003 || theDetector == 20004)) {
			String sigmaE = "T:FWHPSG"; // default value
			boolean isAtE11 = true;     // default
			String correctedVariableName = "T:WHEP00_CSBD";	    // default
			// Detector 20004 reads the E sigma variable and passes isAtE11 false; detectors 20002
			// and 20003 keep the H variable with isAtE11 true.
			if (theDetector == 20004) {
			    sigmaE = "T:FWEPSG";
			    isAtE11 = false;
			}
			String sbddt = "T:SBDPWS";
			if (iStore < 2149) {
			    sbddt = "T:SBDPSS";
			}
			if (!isProton) {
			    sigmaE = "T:FWHASG";
			    if (theDetector == 20004) {
				sigmaE = "T:FWEASG";
			    }
			    sbddt = "T:SBDAWS";
			    if (iStore < 2149) {
				sbddt = "T:SBDASS";
			    }
			    correctedVariableName = "T:WHEA00_CSBD";
			}
			OSDAVariable36BunchData[] sgDataE         = getData(sigmaE);
			OSDAVariable36BunchData[] sbddtData       = getData(sbddt);
			int ns = getNumberOfSets(sigmaE);
			for (int nsn = 1; nsn <= ns; nsn++) {
			    EmittanceData cData = new EmittanceData();
			    cData.setOSDAVariableName(correctedVariableName);
			    cData.setSetNumber(nsn);
			    cData.setDate(sgDataE[nsn].getDate());

			    double[] sgValuesE  = sgDataE[nsn].getBunchDataValues();
			    double[] sbddtValues       = sbddtData[nsn].getBunchDataValues();
			    double[] bunchEmittanceValues = null;
			    // The last flag is true only for antiprotons in stores from 2149 up to 3239.
			    // Example: an antiproton in store 2500 reads T:SBDAWS and passes true; one in
			    // store 3300 passes false.
			    if (!isProton &&
				(iStore >= 2149 && iStore < 3240))
			    {
				bunchEmittanceValues =
				    theState.computeTeVHorizontalEmittanceMDC(isAtE11, sgValuesE, sbddtValues, true);
			    } else {
				bunchEmittanceValues =
				    theState.computeTeVHorizontalEmittanceMDC(isAtE11, sgValuesE, sbddtValues, false);
			    }
			    cData.setBunchEmittanceValues(bunchEmittanceValues);
			    correctedEmittanceDataHolder.add(cData);
			    emittanceDataCorrected = true;
			}
		    } else if (theEmittanceType == 1026) {
			String sigmaE11 = "T:FWVPSG";
			String correctedVariableName = "T:WVEP00_CSBD";
			if (!isProton) {
			    sigmaE11 = "T:FWVASG";
			    correctedVariableName = "T:WVEA00_CSBD";
			}
			OSDAVariable36BunchData[] sgDataE11 = getData(sigmaE11);
			int ns = getNumberOfSets(sigmaE11);
			for (int nsn = 1; nsn <= ns; nsn++) {
			    EmittanceData cData = new EmittanceData();
			    cData.setOSDAVariableName(correctedVariableName);
			    cData.setSetNumber(nsn);
			    cData.setDate(sgDataE11[nsn].getDate());

			    double[] sgValuesE11 = sgDataE11[nsn].getBunchDataValues();
			    double[] bunchEmittanceValues =
				theState.computeTeVVerticalEmittanceMDC(sgValuesE11);
			    cData.setBunchEmittanceValues(bunchEmittanceValues);
			    correctedEmittanceDataHolder.add(cData);
			    emittanceDataCorrected = true;
			}
		    }
		}
	    }

            // Longitudinal case, checked separately from the transverse block, so detector 20009
            // with type 1027 needs no transverse match first.
            if (theAccelerator == 30011 && theDetector == 20009 && theEmittanceType == 1027) {
		String sbddt = "T:SBDPWS";
		if (iStore < 2149) {
		    sbddt = "T:SBDPSS";
		}
		String correctedVariableName = "T:SBDPES_CSBD";
		if (!isProton) {
		    sbddt = "T:SBDAWS";
		    if (iStore < 2149) {
			sbddt = "T:SBDASS";
		    }
		    correctedVariableName = "T:SBDAES_CSBD";
		}
		OSDAVariable36BunchData[] sbddtData       = getData(sbddt);
		int ns = getNumberOfSets(sbddt);
		for (int nsn = 1; nsn <= ns; nsn++) {
		    EmittanceData cData = new EmittanceData();
		    cData.setOSDAVariableName(correctedVariableName);
		    cData.setSetNumber(nsn);
		    cData.setDate(sbddtData[nsn].getDate());

		    double[] sbddtValues       = sbddtData[nsn].getBunchDataValues();
		    double[] bunchEmittanceValues =
			theState.computeTeVLongitudinalEmittance(sbddtValues);
		    cData.setBunchEmittanceValues(bunchEmittanceValues);
		    correctedEmittanceDataHolder.add(cData);
		    emittanceDataCorrected = true;
		}
	    }
        } else if (alg == 3 && iStore >= 3326) {
            if (theAccelerator == 30011) {
		// Default variable values
		if (theDetector == 20002 || theDetector == 20003 || theDetector == 20004) {
		    // These proton horizontal names stay in use for any detector and type pair that
		    // neither branch below matches, for example type 1026 with detector 20004.
		    String sigmaE = "T:FWHPSG";
		    String correctedVariableName = "T:WHEP00_CSMS";
		    String sbdms  = "T:SBDPMS";
		    if (theEmittanceType == 1025 && (theDetector == 20002 || theDetector == 20003 || theDetector == 20004)) {
			sigmaE = "T:FWHPSG";
			correctedVariableName = "T:WHEP00_CSMS";
			if (theDetector == 20004) {
			    sigmaE = "T:FWEPSG";
			}
			if (!isProton) { // anti
			    sigmaE = "T:FWHASG";
			    if (theDetector == 20004) {
				sigmaE = "T:FWEASG";
			    }
			    sbdms = "T:SBDAMS";
			    correctedVariableName = "T:WHEA00_CSMS";
			}
		    } else if (theEmittanceType == 1026 && (theDetector == 20002 || theDetector == 20003)) {
			sigmaE = "T:FWVPSG";
			correctedVariableName = "T:WVEP00_CSMS";
			// Only the antiproton vertical case switches sbdms; a proton vertical case keeps
			// T:SBDPMS from the defaults above.
			if (!isProton) { // anti
			    sigmaE = "T:FWVASG";
			    sbdms  = "T:SBDAMS";
			    correctedVariableName = "T:WVEA00_CSMS";
			}
		    }

		    OSDAVariable36BunchData[] sgDataE         = getData(sigmaE);
		    OSDAVariable36BunchData[] sbdmsData       = getData(sbdms);
		    int ns = getNumberOfSets(sigmaE);

		    for (int nsn = 1; nsn <= ns; nsn++) {
			EmittanceData cData = new EmittanceData();
			cData.setOSDAVariableName(correctedVariableName);
			cData.setSetNumber(nsn);
			cData.setDate(sgDataE[nsn].getDate());

			double[] beamSizeValues  = sgDataE[nsn].getBunchDataValues();
			double[] dpopValues        = sbdmsData[nsn].getBunchDataValues();
			double[] bunchEmittanceValues = null;

			// Detector and emittance type are passed through, so theState chooses the horizontal
			// or vertical formula itself rather than this class choosing the method.
			bunchEmittanceValues =
			    theState.computeTeVTransverseEmittance(theDetector, theEmittanceType, beamSizeValues, dpopValues);
			cData.setBunchEmittanceValues(bunchEmittanceValues);
			correctedEmittanceDataHolder.add(cData);
			emittanceDataCorrected = true;
		    }
		}
	    }

            // The same longitudinal computation as in algorithm 2, reached when algorithm 3 is
            // requested.
            if (theAccelerator == 30011 && theDetector == 20009 && theEmittanceType == 1027) {
		String sbddt = "T:SBDPWS";
		if (iStore < 2149) {
		    sbddt = "T:SBDPSS";
		}
		String correctedVariableName = "T:SBDPES_CSBD";
		if (!isProton) {
		    sbddt = "T:SBDAWS";
		    if (iStore < 2149) {
			sbddt = "T:SBDASS";
		    }
		    correctedVariableName = "T:SBDAES_CSBD";
		}
		OSDAVariable36BunchData[] sbddtData       = getData(sbddt);
		int ns = getNumberOfSets(sbddt);
		for (int nsn = 1; nsn <= ns; nsn++) {
		    EmittanceData cData = new EmittanceData();
		    cData.setOSDAVariableName(correctedVariableName);
		    cData.setSetNumber(nsn);
		    cData.setDate(sbddtData[nsn].getDate());

		    double[] sbddtValues       = sbddtData[nsn].getBunchDataValues();
		    double[] bunchEmittanceValues =
			theState.computeTeVLongitudinalEmittance(sbddtValues);
		    cData.setBunchEmittanceValues(bunchEmittanceValues);
		    correctedEmittanceDataHolder.add(cData);
		    emittanceDataCorrected = true;
		}
	    }
        } // end of work on TeV

        // emittanceDataCorrected is an inherited field, not a local, so a true left by an earlier
        // call on this instance stops this exception even when this call added nothing.
        if (!emittanceDataCorrected) {
            String msg = "No generateCorrectedData implementation for this argument combination in case";
            IllegalArgumentException e =
                new IllegalArgumentException(msg+theCase.name+" "+theCaseAlias+
                                             " theDetector "+theDetector+
                                             " theAccelerator "+theAccelerator+
                                             " theEmittanceType "+theEmittanceType+
                                             " algorithm "+alg);
            throw e;
        }
        // Reaching this line means the flag is true, so the method returns true or throws.
        return emittanceDataCorrected;
    }

    // test method
    public static void main(String args[]) throws IOException {

        // Runs only store 3586; the second assignment to whatEmittance makes the run horizontal.
        // The table file name joins the store range, h or v and p or a, for example
        // 3586_3586_TeVEmittance_hp_v703.txt.
        int firstStore = 3586;
	int lastStore = 3586;
	boolean tableHeader = true;
	boolean lookForProtons = true;
	int whatEmittance = 1026;
	whatEmittance = 1025;
        String vh = "h";
        if (whatEmittance == 1026) vh = "v";
        String ap = "p";
        if (!lookForProtons) ap = "a";
	String tableFile = Integer.toString(firstStore)+"_"+Integer.toString(lastStore)+"_TeVEmittance_"+vh+ap+"_v703.txt";
        Utilities.setInsideFireWall(false);

        for (int istore = firstStore; istore <= lastStore; istore++) {
            Store aStore = new Store(istore);
            aStore.debug = false;

            printIt( " Store:     "+aStore.getName()+"   "+sdFormat.format(new Date()));
	    Case aCase = new Case("ColliderShot", 4);

	    // This instance serves only to print the names; the instances that compute are built per
	    // acceleration state below.
	    TeVEmittance tem = new TeVEmittance(aStore, aCase, 30011,
						20002,
						whatEmittance, true);

	    printIt( "Instantiated TeVEmittance for: "+tem.theCase.name+", "+tem.getAcceleratorName()+", "+tem.getDetectorName()+", "+tem.getEmittanceName());
            AccelerationStates as = new AccelerationStates("ColliderShot");
	    as.generateTransverseEmittanceStates();
            for (int ias = 0; ias < as.getNumberOfStates(); ias++) {
                AccelerationState aState = as.getAccelerationState(ias);
                // Keeps only the states with case alias 13 on accelerator 30011 and the chosen
                // particle type.
                if( aState.getCase().getCaseAlias() == 13 &&
		    aState.getAccelerator() == 30011 &&
		    aState.isProton() == lookForProtons)
                {
                    int[] aDetector = aState.deriveDetector(whatEmittance);

                    printIt( " calling Emmitance for: Store "+aStore.getName()+"\n "+
                             aState + " EmittanceType "+AccelerationState.getEmittanceName(whatEmittance));

                    try {
                        TeVEmittance em = new TeVEmittance(aStore, aState, aDetector[0], whatEmittance);

                        printIt( " After Emittance:  "+ sdFormat.format(new Date()) );

			boolean ok = em.fetchFrontEndDataForRawEmittance();
			printIt( " After fetchFron.. "+ sdFormat.format(new Date()) );
			printIt( " fetch ok? "+ok);
			em.fetchFrontEndDataForCorrectedEmittance();

                        if (debug > 2) printIt( " em: "+em );

                        // Calls algorithm 3 directly, bypassing the no-argument overload and its
                        // algorithm 2.
                        em.generateCorrectedData(3);

			int ns = em.getNumberOfCorrectedDataSets();
			printIt( " numberOfSets = "+ns);
			if ( ns < 1 ) continue;

	    		if (debug > 2) printIt( " em: "+em );

                        if (debug > 1) printIt( " Last Set Date      "+ns+" "+sdFormat.format(new Date(em.getSetDate(ns))));

			if (debug > 2) printIt( " em after sort: "+em );

			int oset = -1;

                        ColumnWiseOSDAVariableTable table = null;

                        // Starts a new table when the raw set number changes, writing out the
                        // previous table first. tableHeader is true only for the first table built
                        // in the run, so that table alone is created with a header, and each set
                        // appends its variables, raw data and corrected data.
                        for (int nsn = 1; nsn <= ns; nsn++) {
			    // Index nsn counts corrected sets but is used here to read raw data, so the raw
			    // holder must hold at least ns sets.
			    int tset = em.getRawData(nsn).getSetNumber();

			    if (tableHeader) {
				table = new ColumnWiseOSDAVariableTable(em.theStoreName, em.theCaseAlias, tableHeader);
				tableHeader = false;
			    } else if (oset != tset) {
				if (oset != -1) {
				    table.printTable(tableFile);
				}
				table = new ColumnWiseOSDAVariableTable(em.theStoreName, em.theCaseAlias, tableHeader);
			    }

                            if (debug > 1) printIt( " Set Date      "+nsn+" "+sdFormat.format(new Date(em.getSetDate(nsn))));

			    if (oset != tset) {
				oset = tset;
				table.appendAllVariablesToTable(em, nsn, true);
				table.appendTable(em.getRawData(nsn), false);
				table.appendTable(em.getCorrectedData(nsn), false);
			    } else {
				table.appendAllVariablesToTable(em, nsn, false);
				table.appendTable(em.getRawData(nsn), false);
				table.appendTable(em.getCorrectedData(nsn), false);
			    }
                        }
			table.printTable(tableFile);
                    } catch (NoSuchStoreException e) {
                        printIt( " "+e );
                        break;
                    } catch (NoSuchCaseException e) {
                        printIt( " "+e );
			e.printStackTrace();
                    } catch ( NoSetsForVariableException e) {
                        printIt( " "+e );
                    } catch (RuntimeException e) {
                        printIt( " "+e);
			e.printStackTrace();
                    }
                }
            }
        }
    }
}
