/*
 * Computes per-bunch dpop values and several transverse emittance variants for each store, and
 * writes them as columns of a text table. For each qualifying proton state that has a known
 * antiproton counterpart, main builds four TeVRFStudy instances (two species times two emittance
 * types). Each instance registers and fetches its own variables, and main then passes the fetched
 * bunch-length and beam-size sets through the static generators. All generators share one layout:
 * element 0 of every input and output array is a placeholder, real sets start at index 1, and each
 * set holds 36 per-bunch values. Vertical slots reuse the dpop results of the horizontal slot of
 * the same species, so horizontal slots must be processed first.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.IOException;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * TeV emittance computation.
 */

public class TeVRFStudy extends TeVEmittance {

/** Horizontal Flying Wire Detector constant. */
    private static final int HORIZONTAL_FLYING_WIRE_DETECTOR = 20002;

	/** This class' name. */
	private static final String ourName = "TeVRFStudy";
	
	
	/**
	 * Constructor for states appropriate for transverse emittance calculation.
	 * @param aStore the Store.
	 * @param pState the corresponding AccelerationState.
	 * @param aDetector the detector desired, e.g. 20003 for F11.
	 * @param anEmittanceType the emittance type desired, e.g. 1025 for horizontal.
	 */
	public TeVRFStudy(Store aStore, AccelerationState pState, int aDetector, int anEmittanceType)
	{
		// All setup is delegated to TeVEmittance. Callers in this file then call
		// defineAndRegisterVariables and the two fetch methods, in that order, before reading data
		// with getData.
		super(aStore, pState, aDetector, anEmittanceType);
		
	}


    /**
     * Verbosity level shared by main and the static generators. Above 2 adds name and index
     * tracing, above 1 adds per-bunch point counts, above 0 adds store progress, and above -1 adds
     * start, end and table messages. At the current value of 1, only the last two groups print.
     */
    private static int debug = 1;

    /**
     * Every log line goes to standard output prefixed with the class name, e.g. "From TeVRFStudy:
     * Store: ...".
     */
    protected static void printIt(String out) {
        System.out.println("From " + ourName + ": " + out);
    }

    
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.osdaphysics.TeVEmittance#defineAndRegisterVariables()
	 */
	public void defineAndRegisterVariables()
	{
		// Initial capacity 15 with growth step 5. The type-1025 lists reach 14 names including the
		// trailing T:SBDCLF, so they fit without the vector growing.
		Vector<String> TeVVariables = new Vector<String>(15, 5);

		
		// Species comes from the inherited isProton flag and type from theEmittanceType. Any type
		// other than 1025 or 1026 registers only T:SBDCLF.
		if (isProton)
		{
			if (theEmittanceType == 1025)
			{
				// Type 1025 also registers the bunch-length variables. T:SBDPWS and T:SBDPMS are
				// what main later reads from this instance, and the vertical slots borrow T:SBDPMS
				// through it because type 1026 does not register it.
				TeVVariables.add("T:SLPFH");
				TeVVariables.add("T:SLPCH");
				TeVVariables.add("T:SLPAH");
				TeVVariables.add("T:SLPSH");
				TeVVariables.add("T:SLPEX");

                // MDC variables data for standard dpop calculation
                TeVVariables.add("T:SBDPCS");
                TeVVariables.add("T:SBDPDS");
                TeVVariables.add("T:SBDPES");
                TeVVariables.add("T:SBDPIS");
                TeVVariables.add("T:SBDPPS");
                TeVVariables.add("T:SBDPSS");
                TeVVariables.add("T:SBDPWS");
                TeVVariables.add("T:SBDPMS");
                
			}
			else if (theEmittanceType == 1026)
			{
				// Type 1026 registers only the five vertical-suffixed names and no bunch-length
				// data, so main never asks a vertical instance for bunch-length variables.
				TeVVariables.add("T:SLPFV");
				TeVVariables.add("T:SLPCV");
				TeVVariables.add("T:SLPAV");
				TeVVariables.add("T:SLPSV");
				TeVVariables.add("T:SLPEY");

			}
			
		}
		else
		{
			if (theEmittanceType == 1025)
			{
                // MDC variables data for standard dpop calculation
                TeVVariables.add("T:SBDACS");
                // Antiproton counterparts of the proton bunch-length names, used by main in the
                // same way as the proton ones.
                TeVVariables.add("T:SBDADS");
                TeVVariables.add("T:SBDAES");
                TeVVariables.add("T:SBDAIS");
                TeVVariables.add("T:SBDAPS");
                TeVVariables.add("T:SBDASS");
                TeVVariables.add("T:SBDAWS");
                TeVVariables.add("T:SBDAMS");

                TeVVariables.add("T:SLAFH");
				TeVVariables.add("T:SLACH");
				TeVVariables.add("T:SLAAH");
				TeVVariables.add("T:SLASH");
				TeVVariables.add("T:SLAEX");
				
			}
			else if (theEmittanceType == 1026)
			{
				TeVVariables.add("T:SLAFV");
				TeVVariables.add("T:SLACV");
				TeVVariables.add("T:SLAAV");
				TeVVariables.add("T:SLASV");
				TeVVariables.add("T:SLAEY");

				
			}		
		}

        // Added for every species and type combination, after the branch-specific names.
        TeVVariables.add("T:SBDCLF");

		// Names are registered into the inherited mainVariableHash under the inherited theCase.
		// The fetch methods that main calls next depend on this registration having happened.
		registerVariables(mainVariableHash, TeVVariables, theCase);
		
	}


    /**
     * Generate calculated dpop for MDC using SBD bunch lengths for quick test
     * @param SBDBunchLengths
     */
    public static OSDAVariable36BunchData[] generateCalculateddpopMDC(AccelerationState theState, OSDAVariable36BunchData[] SBDBunchLengths) {
        // ns also counts the placeholder at index 0, so an input with ns entries yields ns-1 real
        // sets. The input must have at least two entries because index 1 is read below for its
        // name.
        int ns = Array.getLength(SBDBunchLengths);
        Vector<OSDAVariable36BunchData> DataHolder = new Vector<OSDAVariable36BunchData>(ns + 1, 1);
        OSDAVariable36BunchData dpop = new OSDAVariable36BunchData();
        // The output mirrors the input layout: index 0 holds an empty placeholder, and output set
        // nsn corresponds to input set nsn.
        DataHolder.add(dpop); // to start indexing at one
        String dpopVariableName = "T:SBDPPS_C";
        // The output name depends on species and on whether the input is an averaged series. For
        // example, proton input T:SBDPWS gives T:SBDPPS_C, while T:SBDPWS_AVE from
        // generateAverageSBDD44Data gives T:SBDPPS_CAV. generateTeVTransverseEmittanceData matches
        // on exactly these names.
        if( !theState.isProton() ){dpopVariableName = "T:SBDAPS_C";}
        // lastIndexOf only tests whether "_AVE" appears anywhere in the name of set 1. All sets
        // are assumed to carry that same name.
        if( SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("_AVE") > -1 ){
           dpopVariableName = dpopVariableName + "AV";
        }
        if( debug > 2) {
            printIt("sbd bunch length name, dpopVariableName: " + 
                   SBDBunchLengths[1].getOSDAVariableName() + " " +
                   dpopVariableName
            );
        }
        // Loops over real sets only, copying set number and date so that downstream tables line up
        // set by set.
        for (int nsn = 1; nsn < ns; nsn++) {
            dpop = new OSDAVariable36BunchData();
            dpop.setOSDAVariableName(dpopVariableName);
            dpop.setSetNumber(SBDBunchLengths[nsn].getSetNumber());
            dpop.setDate(SBDBunchLengths[nsn].getDate());

            // Get the beam parameters
            double[] sigTs = SBDBunchLengths[nsn].getBunchDataValues();
            // Compute dpop for all bunches
            double[] dpopValues = new double[36];
            // Each of the 36 bunches starts as NaN and is overwritten only for a positive bunch
            // length. Zero, negative or NaN lengths leave NaN, since NaN > 0 is false. The
            // calculatedpop result is scaled by 10000, so 1.5e-4 is stored as 1.5. The input array
            // must hold at least 36 values.
            for (int nb = 0; nb < 36; nb++) {
                dpopValues[nb] = Double.NaN;
                try {
                    if( sigTs[nb] > 0. )
                           dpopValues[nb] = theState.calculatedpop(sigTs[nb])*10000.;
                } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException for one bunch is logged and leaves that
                        // bunch NaN; the remaining bunches and sets continue.
                        printIt(" " + e);
                }
            }
            dpop.setBunchDataValues(dpopValues);
            DataHolder.add(dpop);
        }
        // Returns a typed array built from the inherited array argument, with ns entries and the
        // placeholder first.
        return DataHolder.toArray(variableDataArray);
    }


    /**
     * Generate calculated dpop for FW using E11 and E17 beam sizes for quick test
     * @param sigmaE11
     * @param sigmaE17
     */
    public static OSDAVariable36BunchData[] generateCalculateddpopFW(AccelerationState theState, OSDAVariable36BunchData[] sigmaE11, OSDAVariable36BunchData[] sigmaE17) {
        // Get the lattice functions
    
        LatticeFunctions latticeFunctionsE11=null;
        // Lattice functions are taken at detectors 20003 and 20004, both with type 1025, whatever
        // the state's own type. The dispersion and beta of each location feed the two-location
        // calculatedpop.
        latticeFunctionsE11=theState.deriveLatticeFunctions(20003, 1025);
        double dispE11 =latticeFunctionsE11.getDispersion();
        double betaE11 =latticeFunctionsE11.getBeta();

        LatticeFunctions latticeFunctionsE17=null;
        latticeFunctionsE17=theState.deriveLatticeFunctions(20004, 1025);
        double dispE17 =latticeFunctionsE17.getDispersion();
        double betaE17 =latticeFunctionsE17.getBeta();


        // ns comes from sigmaE11 alone, so sigmaE17 must have at least as many sets, aligned by
        // index.
        int ns = Array.getLength(sigmaE11);
        Vector<OSDAVariable36BunchData> DataHolder = new Vector<OSDAVariable36BunchData>(ns + 1, 1);
        OSDAVariable36BunchData dpop = new OSDAVariable36BunchData();
        DataHolder.add(dpop);
        String dpopVariableName = "T:WEEP00_C";
        // Only species selects the output name; unlike the MDC variant, there is no averaged
        // suffix.
        if( !theState.isProton() ){dpopVariableName = "T:WEEA00_C";}
        for (int nsn = 1; nsn < ns; nsn++) {
            dpop = new OSDAVariable36BunchData();
            dpop.setOSDAVariableName(dpopVariableName);
            dpop.setSetNumber(sigmaE11[nsn].getSetNumber());
            dpop.setDate(sigmaE11[nsn].getDate());

            // Get the beam parameters
            double[] sgE11 = sigmaE11[nsn].getBunchDataValues();
            double[] sgE17 = sigmaE17[nsn].getBunchDataValues();
            // Compute dpop for all bunches
            double[] dpopValues = new double[36];
            // Only the first-location size gates the computation, so a positive sgE11 is used
            // whatever sgE17 holds. The result is scaled by 10000 as in the MDC variant, and a
            // non-positive sgE11 leaves NaN.
            for (int nb = 0; nb < 36; nb++) {
                dpopValues[nb] = Double.NaN;
                if( sgE11[nb] > 0. )
                        dpopValues[nb] = AccelerationState.calculatedpop(sgE11[nb],dispE11,betaE11,sgE17[nb],dispE17,betaE17)*10000.;
            }
            dpop.setBunchDataValues(dpopValues);
            DataHolder.add(dpop);
        }
        return DataHolder.toArray(variableDataArray);
    }


    /**
     * Generate TeV transverse emittances.
     *
     * @param aDetector - detector number, e.g. 20003 for F11.
     * @param pState - AccelerationState
     * @param anEmittanceType - emittance type, e.g. 1025 for horizontal
     * @param beamSize, with OSDA naming convention; Fields must all be filled.
     *
     * @return an array of emittances vectors of magnitude number of bunches for
     * each times beam size is measured.
     * 
     * @throws IllegalArgumentException if the combination of arguments is not recognized
     */
    public static EmittanceData[] generateTeVTransverseEmittanceData(int aDetector, AccelerationState pState, int anEmittanceType, OSDAVariable36BunchData[] beamSize, OSDAVariable36BunchData[] dpop) 
    {
        // For consistency with the data arrays, use only indices 1 through numberOfGoodSets;
        int ns = Array.getLength(beamSize);
        // Same index-0 placeholder convention as the dpop generators.
        Vector<EmittanceData> DataHolder = new Vector<EmittanceData>(ns + 1, 1);
        
        EmittanceData transverseEmittance = new EmittanceData();
        DataHolder.add(transverseEmittance);        // to start indexing at one 
        
        String emVariableName = null;
        boolean isProton = pState.isProton();
        // The name lookup reads set 1 of both inputs. Each input must contain at least one real
        // set, and all its sets are assumed to carry the same name.
        String dpopVariableName = dpop[1].getOSDAVariableName();
        String beamSizeVariableName = beamSize[1].getOSDAVariableName();
        
        // The output name is chosen from detector, species, beam-size name, type and dpop name,
        // with names compared case-insensitively. For example, detector 20003, proton, T:FWHPSG,
        // type 1025 and dpop T:SBDPPS_CAV give T:WHEP11_CSBDAV. Detector 20004 is accepted only
        // with type 1025 and SBD-based dpop names.
        if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
           && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPPS_C"))
        {
            emVariableName = "T:WHEP11_CSBD";
        }
        else if(   aDetector == 20003 && !isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWHASG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAPS_C")) 
        {
            emVariableName = "T:WHEA11_CSBD";
        }
        else if( aDetector == 20004 && isProton &&  beamSizeVariableName.equalsIgnoreCase("T:FWEPSG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPPS_C"))
        {
            emVariableName = "T:WHEP17_CSBD";
        }
        else if( aDetector == 20004 && !isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAPS_C")) 
        {
            emVariableName = "T:WHEA17_CSBD";
        }

        
        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPPS_CAV"))
        {
            emVariableName = "T:WHEP11_CSBDAV";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG") 
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAPS_CAV")) 
        {
            emVariableName = "T:WHEA11_CSBDAV";
        }
        else if( aDetector == 20004 && isProton &&beamSizeVariableName.equalsIgnoreCase("T:FWEPSG") 
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPPS_CAV"))
        {
            emVariableName = "T:WHEP17_CSBDAV";
        }
        else if( aDetector == 20004 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAPS_CAV")) 
        {
            emVariableName = "T:WHEA17_CSBDAV";
        }
        
        
        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPMS"))
        {
            // These branches take the raw T:SBDPMS or T:SBDAMS series directly as dpop, as main
            // does through the horizontal instance. The _AVE forms below come from
            // generateAverageSBDD44Data.
            emVariableName = "T:WHEP11_CSMS";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG") 
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAMS")) 
        {
            emVariableName = "T:WHEA11_CSMS";
        }
        else if( aDetector == 20004 && isProton &&beamSizeVariableName.equalsIgnoreCase("T:FWEPSG") 
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPMS"))
        {
            emVariableName = "T:WHEP17_CSMS";
        }
        else if( aDetector == 20004 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAMS")) 
        {
            emVariableName = "T:WHEA17_CSMS";
        }

        
        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPMS_AVE"))
        {
            emVariableName = "T:WHEP11_CSMSAV";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG") 
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAMS_AVE")) 
        {
            emVariableName = "T:WHEA11_CSMSAV";
        }
        else if( aDetector == 20004 && isProton &&beamSizeVariableName.equalsIgnoreCase("T:FWEPSG") 
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDPMS_AVE"))
        {
            emVariableName = "T:WHEP17_CSMSAV";
        }
        else if( aDetector == 20004 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:SBDAMS_AVE")) 
        {
           emVariableName = "T:WHEA17_CSMSAV";
        }


        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:WEEP00_C"))
        {
            // The FW-derived dpop names produced by generateCalculateddpopFW are accepted only at
            // detector 20003.
            emVariableName = "T:WHEP11_CFW";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG") 
                && anEmittanceType == 1025  && dpopVariableName.equalsIgnoreCase("T:WEEA00_C")) 
        {
            emVariableName = "T:WHEA11_CFW";
        }


        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDPPS_C"))
        {
            emVariableName = "T:WVEP11_CSBD";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG") 
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDAPS_C")) 
        {
            emVariableName = "T:WVEA11_CSBD";
        }

        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDPPS_CAV"))
        {
            emVariableName = "T:WVEP11_CSBDAV";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG") 
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDAPS_CAV")) 
        {
            emVariableName = "T:WVEA11_CSBDAV";
        }


        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDPMS"))
        {
            emVariableName = "T:WVEP11_CSMS";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG") 
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDAMS")) 
        {
            emVariableName = "T:WVEA11_CSMS";
        }
        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDPMS_AVE"))
        {
            emVariableName = "T:WVEP11_CSMSAV";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG") 
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:SBDAMS_AVE")) 
        {
            emVariableName = "T:WVEA11_CSMSAV";
        }

        // Vertical emittance paired with the horizontally derived FW dpop
        else if(   aDetector == 20003 && isProton  && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:WEEP00_C"))
        {
            emVariableName = "T:WVEP11_CFW";
        }
        else if(   aDetector == 20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG") 
                && anEmittanceType == 1026  && dpopVariableName.equalsIgnoreCase("T:WEEA00_C")) 
        {
            emVariableName = "T:WVEA11_CFW";
        }

        else
        {
            // Any other combination throws before any set is processed, so a caller gets either a
            // full result or nothing. The message lists every input, translating the detector and
            // type numbers through AccelerationState.
            IllegalArgumentException e = new IllegalArgumentException(
                "Inconsistent set of arguments: "
                + AccelerationState.getDetectorName(aDetector) + ", "
                + pState.toString() + ", "
                + AccelerationState.getEmittanceName(anEmittanceType) + ", "
                + beamSizeVariableName + ", "
                + dpopVariableName                    
            );
            throw e;
        } 
        
        // Set nsn of beamSize is paired with set nsn of dpop, so dpop needs at least ns entries in
        // the same set order. The per-bunch work is done by the state's
        // computeTeVTransverseEmittance.
        for (int nsn = 1; nsn < ns; nsn++)
        {
            transverseEmittance = new EmittanceData();
            transverseEmittance.setOSDAVariableName(emVariableName);
            transverseEmittance.setSetNumber(beamSize[nsn].getSetNumber()); 
            // Set number and date are taken from the beam-size series, not from dpop.
            transverseEmittance.setDate(beamSize[nsn].getDate()); 
                   
            double[] beamSizeValues = beamSize[nsn].getBunchDataValues();
            double[] dpopValues = dpop[nsn].getBunchDataValues();

            double[] bunchEmittanceValues =  pState.computeTeVTransverseEmittance(aDetector, 
                    anEmittanceType, beamSizeValues, dpopValues);
            
            transverseEmittance.setBunchDataValues(bunchEmittanceValues);
                        
            DataHolder.add(transverseEmittance);
        }
        // Returns ns entries with the placeholder at index 0.
        return DataHolder.toArray(emittanceDataArray);
    }

    /**
     * Generate average of SBD distribution for all s in a set for MDC for a quick test. 
     * @param OSDASBDVariable
     */
    public static OSDAVariable36BunchData[] generateAverageSBDD44Data(OSDAVariable36BunchData[] OSDASBDVariable) {
        // Get the beam parameters

        DecimalFormat intFormat = new DecimalFormat("####0.0000;-###0.0000");
        // Data are read from the D44 node named "Backup". Values below 0.1 are treated as bad and
        // dropped from the averages.
        String theD44Node = "Backup";
        double minGoodDataValue = 0.1;

        int ns = Array.getLength(OSDASBDVariable);
        Vector<OSDAVariable36BunchData> DataHolder = new Vector<OSDAVariable36BunchData>(ns + 1, 1);
        
        OSDAVariable36BunchData OSDAAveSBDVariable = new OSDAVariable36BunchData();
        DataHolder.add(OSDAAveSBDVariable);      // to start indexing at one
        
        String OSDASBDVariableName = OSDASBDVariable[1].getOSDAVariableName();
        // The output carries the input name plus "_AVE". For example, T:SBDPMS becomes
        // T:SBDPMS_AVE, which generateTeVTransverseEmittanceData maps to the CSMSAV names. The D44
        // request name appends "[0:36]".
        String OSDAAveSBDVariableName = OSDASBDVariableName + "_AVE";
        String D44AveSBDVariableName = OSDASBDVariableName + "[0:36]";
        
        for (int nsn = 1; nsn < ns; nsn++) {
            
            OSDAAveSBDVariable = new OSDAVariable36BunchData();
            OSDAAveSBDVariable.setOSDAVariableName(OSDAAveSBDVariableName);
            OSDAAveSBDVariable.setSetNumber(OSDASBDVariable[nsn].getSetNumber());
            long setTime = OSDASBDVariable[nsn].getDate();
            OSDAAveSBDVariable.setDate(setTime);
            double[] OSDAAveSBDVariableValues = new double[36];
              
          
            // A ten-second window centred on the set time is fetched: a set dated 12:00:00 gives
            // start 11:59:55 and stop 12:00:05. The same calendar is reused, so stop is computed
            // from the already shifted start.
            Date start = new Date(setTime);

            Calendar aCalendar = Calendar.getInstance();
            aCalendar.setTime(start);
            int nSecStart = -5;              
            aCalendar.add(Calendar.SECOND,nSecStart);
            start = aCalendar.getTime();
            
            int nSecLength = 10;
            aCalendar.add(Calendar.SECOND,nSecLength);
            Date stop = aCalendar.getTime();
                                    
            D44Variable D44AveSBDVariable = new D44Variable();
            try {
                // Fetch exceptions, error flags and empty results are only logged. Processing
                // continues, and the null check below decides whether this set gets data.
                D44AveSBDVariable.fetchOnLineData(start, stop, D44AveSBDVariableName,theD44Node);
             } catch (Exception e1) {
                printIt("Error in fetching D44 " + D44AveSBDVariableName + " around " + start);
                printIt("Message = " + e1.getMessage());
             }
             if( D44AveSBDVariable.hasError() ){
                printIt("D44AveSBDVariable has Error in fetching D44 " + D44AveSBDVariableName + " around " + start);
             }
             if( D44AveSBDVariable.isEmpty() ){
                printIt("No D44 data for " + D44AveSBDVariableName + " around " + start);
             }
            
            double[][] dataValues = (double[][])null;
            long[][] timeValues = (long[][])null;
            
        	try {
        	    dataValues = D44AveSBDVariable.getAllValues();
        	    timeValues = D44AveSBDVariable.getAllTimes();
            } catch (RuntimeException e) {
               if( debug > 2 ) e.printStackTrace();
            }
            // If either array is missing, the set still gets an entry of 36 zeros, so the output
            // keeps one entry per input set.
            if( dataValues == null || timeValues == null ){
                OSDAAveSBDVariable.setBunchDataValues(new double[36]);
                DataHolder.add(OSDAAveSBDVariable);
                continue;
            }
            // The point counts of the first index are used for every index. A different time count
            // at another index is only reported.
            int nAllDataPoints = dataValues[ D44AveSBDVariable.getFirstIndex() ].length;
            int nAllTimePoints = timeValues[ D44AveSBDVariable.getFirstIndex() ].length;
            
            double[] variableValues = new double[36];
            double   averageDataValues = 0.;
            long   averageTimeValues = 0;
            
            // Each index from first to last is averaged separately, skipping values below
            // minGoodDataValue; for example, points 0.05, 2.0 and 4.0 average to 3.0. A shorter
            // data row raises an index exception, which is caught and that point skipped.
            for (int jbb = D44AveSBDVariable.getFirstIndex(); jbb <= D44AveSBDVariable.getLastIndex(); jbb++) {
                if( timeValues[jbb].length != nAllDataPoints ){
                    InconsistentNumberOfPointsException e = new InconsistentNumberOfPointsException(
                       "Wrong number of data points for index " + jbb + " " + D44AveSBDVariableName + " " + timeValues[jbb].length + " " + nAllDataPoints
                    );
                    e.printStackTrace();
                    printIt("Will ignore it for now");
                }
                if( debug > 1 ){
                   printIt(
                        "Bunch, Number of   SBD      data Points variable " +
                         jbb + " " +
                          nAllDataPoints + " " +
                          D44AveSBDVariableName
                   );
                }
                
                double[] goodDataValues = new double[nAllDataPoints];
                long[] goodTimeValues = new long[nAllTimePoints];
                
                averageDataValues = 0.; averageTimeValues = 0;
                int nGoodDataPoints = 0;
                for( int iDataPoint = 0; iDataPoint < nAllDataPoints; iDataPoint++ ){
                    try {
                       if( dataValues[jbb][iDataPoint] < minGoodDataValue ) continue;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        printIt("Will ignore it for now");
                        continue;
                    }
                    goodDataValues[nGoodDataPoints] = dataValues[jbb][iDataPoint];
                    nGoodDataPoints++;
                }

                if( debug > 1 ){
                   printIt(
                     "Bunch, Number of   good     data Points " +
                      jbb + " " +
                      nGoodDataPoints
                  );
                }
                // An index with no good points keeps the default 0 in the output rather than NaN.
                if( nGoodDataPoints == 0 ) continue;
                for( int iDataPoint = 0; iDataPoint < nGoodDataPoints; iDataPoint++ ){
                    averageDataValues += goodDataValues[iDataPoint];
                }
                averageDataValues /= nGoodDataPoints;
                // Index 0 is dropped and index jbb goes to bunch jbb-1, so indices 1 to 36 fill
                // the 36 output bunches. The last index therefore must not exceed 36.
                if( jbb != 0  ) variableValues[jbb-1] = averageDataValues; // get rid of bunch zero
                
            }
            OSDAAveSBDVariable.setBunchDataValues(variableValues);
            DataHolder.add(OSDAAveSBDVariable);
        }
        return DataHolder.toArray(variableDataArray);

    }

    /**
     * Generate time of sbd measurements for all s in a set.
     *
     * @param OSDASBDVariable
     */
    public static OSDAVariable36BunchData[] generateSBDDTimeData(OSDAVariable36BunchData[] OSDASBDVariable) {

        DecimalFormat intFormat = new DecimalFormat("####0.0000;-###0.0000");
        // Output length equals input length, with the same placeholder at index 0.
        int ns = Array.getLength(OSDASBDVariable);
        Vector<OSDAVariable36BunchData> DataHolder = new Vector<OSDAVariable36BunchData>(ns + 1, 1);
        
        OSDAVariable36BunchData OSDASBDTimeVariable = new OSDAVariable36BunchData();
        DataHolder.add(OSDASBDTimeVariable);      // to start indexing at one
        
        String OSDASBDVariableName = OSDASBDVariable[1].getOSDAVariableName();
        // The output name is the input name plus "_TS".
        String OSDASBDTimeVariableName = OSDASBDVariableName + "_TS";
        
        // Every set is timed relative to set 1: each of the 36 bunch values is that set's date
        // minus set 1's date. For example, dates 1000 and 61000 give 60000 in every bunch of the
        // later set, and set 1 itself gives 0.
        long setOneTime = OSDASBDVariable[1].getDate();
        for (int nsn = 1; nsn < ns; nsn++) {
            
            // Get the beam parameters
            OSDASBDTimeVariable = new OSDAVariable36BunchData();
            OSDASBDTimeVariable.setOSDAVariableName(OSDASBDTimeVariableName);
            OSDASBDTimeVariable.setSetNumber(OSDASBDVariable[nsn].getSetNumber());
            long setTime = OSDASBDVariable[nsn].getDate();
            OSDASBDTimeVariable.setDate(setTime);
            double[] OSDASBDTimeVariableValues = new double[36];
            for( int nb = 0; nb < 36; nb++ ){
               OSDASBDTimeVariableValues[nb]=setTime-setOneTime;
            }
            OSDASBDTimeVariable.setBunchDataValues(OSDASBDTimeVariableValues);
            DataHolder.add(OSDASBDTimeVariable);
        }
        return DataHolder.toArray(variableDataArray);

    }

    /**
     * Main driver of TeV transverse emittance computation studies.
     * @param args unused.
     */
    public static void main(String[] args) throws IOException 
    {
        int firstStore;
        int lastStore;
        // A single store is processed. Widening the range runs the whole pipeline once per store,
        // and both bounds go into the output file name, here 3363_3363_hep_study_v59d.
        firstStore = 3363;
        lastStore  = 3363;
        if( debug > -1 ) printIt("Starting on        " + sdFormat.format(new Date()));
        ColumnWiseOSDAVariableTable table       = (ColumnWiseOSDAVariableTable) null;
        boolean printTableHeader = true;
        boolean printSetNumber = true;
        String tableFile  = Integer.toString(firstStore) + 
                          "_" + 
                          Integer.toString(lastStore) +
                          "_hep_study_v59d";
        Utilities.setInsideFireWall(false);
         
        // States are generated once and reused for every store; each iteration binds one of them
        // to the current store.
        AccelerationStates as = new AccelerationStates("ColliderShot");
        as.generateTransverseEmittanceStates();

        String sbdPdt = "T:SBDPWS";
        String sbdPms = "T:SBDPMS";

        String fwE11HPSigma = "T:FWHPSG";
        String fwE11VPSigma = "T:FWVPSG";
        String fwE17HPSigma = "T:FWEPSG";
        
        String sbdAdt = "T:SBDAWS";
        String sbdAms = "T:SBDAMS";

        String fwE11HASigma = "T:FWHASG";
        String fwE11VASigma = "T:FWVASG";
        String fwE17HASigma = "T:FWEASG";

        for (int istore = firstStore; istore <= lastStore; istore++) {
           Store aStore = new Store(istore);
           aStore.debug = false;
           if( debug > 0 )printIt("Store:     " + aStore.getName() + "    " + sdFormat.format(new Date()));
           // Invalid stores are skipped before any fetching.
           if( ! aStore.isValid()){
               if( debug > 0 )printIt("Store:     " + aStore.getName() + " not valid, skipping ");
               continue;
            }
        
           try {

               int numberOfEmittanceTypes = 2;
   
               // Four slots per state, at index 4*ias + k: k 0 is proton type 1025, 1 proton 1026,
               // 2 antiproton 1025, 3 antiproton 1026. Slots of skipped states stay null.
               int   howMany = as.getNumberOfStates() * 2  * numberOfEmittanceTypes;

               TeVRFStudy[] tmss = new TeVRFStudy[howMany];
               OSDAVariable36BunchData[][] dpopMDC = new OSDAVariable36BunchData[howMany][];
               OSDAVariable36BunchData[][] dpopMDCAv = new OSDAVariable36BunchData[howMany][];
               OSDAVariable36BunchData[][] dpopMSAv = new OSDAVariable36BunchData[howMany][];
               OSDAVariable36BunchData[][] dpopFW  = new OSDAVariable36BunchData[howMany][];
               OSDAVariable36BunchData[][] sbddtAv  = new OSDAVariable36BunchData[howMany][];
               OSDAVariable36BunchData[][] sbddtts  = new OSDAVariable36BunchData[howMany][];
               EmittanceData[][] emE11MDC = new EmittanceData[howMany][];
               EmittanceData[][] emE17MDC = new EmittanceData[howMany][];
               EmittanceData[][] emE11MS  = new EmittanceData[howMany][];
               EmittanceData[][] emE17MS  = new EmittanceData[howMany][];
               EmittanceData[][] emE11MDCAv = new EmittanceData[howMany][];
               EmittanceData[][] emE17MDCAv = new EmittanceData[howMany][];
               EmittanceData[][] emE11MSAv  = new EmittanceData[howMany][];
               EmittanceData[][] emE17MSAv  = new EmittanceData[howMany][];
               EmittanceData[][] emE11FW  = new EmittanceData[howMany][];
            
               for( int ias = 0; ias < as.getNumberOfStates(); ias++ ){
                  AccelerationState pState = new AccelerationState(aStore, as.getAccelerationState(ias));
          
                  //  CURRENTLY CALCULATING EMITTACES FOR TEVATRON
  
                  int currentCaseAlias = pState.getCase().getCaseAlias();

                try {
                // Only accelerator 30011 with case alias 114, 13 or 15 is processed, and only from
                // the proton state; the antiproton slots are reached through aState.
                if(      pState.getAccelerator() != 30011
                       || ( currentCaseAlias != 114
                             && currentCaseAlias != 13
                             && currentCaseAlias != 15
                       )
                ) continue;

                if( ! pState.isProton() ) continue;
         
                // The antiproton state is built from the proton state's case and accelerator with
                // a false last argument. It is used only if the state list knows it.
                AccelerationState aState = new AccelerationState( aStore, pState.getCase(), pState.getAccelerator(), false );

                boolean hasAntiProtonCounterPart = false;
                if( as.isKnownState(aState) ){
                    hasAntiProtonCounterPart = true;
                }

                if( ! hasAntiProtonCounterPart ) continue;

                  Variable caseVariableTmp = new Variable(pState.getCase(), "C:CASE");
                  // The number of table rows follows C:CASE: its set count when it is scalar in
                  // sets, otherwise one.
                  Variable caseVariable = aStore.getValueOfVariable(caseVariableTmp);

                  int numberOfCaseSets = 1;
                  if( caseVariable.isScalarInSets() ){
                     numberOfCaseSets = caseVariable.numSets();
                  }
                 
                  if( debug > 0 ) printIt(
                             "Working on " + pState + " on " + sdFormat.format(new Date())
                  ); 

                 for( int iEmTypeCt = 0 ; iEmTypeCt < 2 * numberOfEmittanceTypes; iEmTypeCt++ ){

                     // idxh points at the type-1025 slot of the same species; for ias = 2 and k =
                     // 3, idx is 11 and idxh is 10. Vertical slots read dpop arrays and sbdms data
                     // from idxh, which the loop fills one step earlier, so k must keep running in
                     // ascending order.
                     int idx  = 2 * numberOfEmittanceTypes * ias + iEmTypeCt;
                     int iEmTypeCtH = iEmTypeCt;
                     if( iEmTypeCt == 1 || iEmTypeCt == 3 ) iEmTypeCtH--;
                     int idxh = 2 * numberOfEmittanceTypes * ias + iEmTypeCtH;
                     if( debug > 2 ) printIt(
                            " ias, numberOfEmittanceTypes, index: " +
                            ias + ", " +
                            numberOfEmittanceTypes + ", " +
                            idx
                    );
           
                  
                    // Setup for separate proton and antioproton results
                     int iEmType = -1;
                     int iDetType = -1;
                     AccelerationState iState = pState;
                     // Defaults are the proton names; slots 2 and 3 swap in the antiproton state
                     // and names.
                     String sbddt = sbdPdt;
                     String sbdms = sbdPms;
                     String fwE11HSigma  = fwE11HPSigma;
                     String fwE11VSigma  = fwE11VPSigma;
                     String fwE17HSigma  = fwE17HPSigma;
                     String fwE11Sigma  = fwE11HPSigma;
                     String fwE17Sigma  = fwE17HPSigma;

                     if( iEmTypeCt == 2 || iEmTypeCt == 3 ){
                        if( ! hasAntiProtonCounterPart ) continue;
                        iState = aState;
                        sbddt = sbdAdt;
                        sbdms = sbdAms;
                        fwE11HSigma  = fwE11HASigma;
                        fwE11VSigma  = fwE11VASigma;
                        fwE17HSigma  = fwE17HASigma;
                     }
                     
                     // Type 1025 slots use the H beam size and type 1026 the V beam size. Both
                     // build the instance with detector 20002, while the emittances below are
                     // computed for detector 20003.
                     if( iEmTypeCt == 0 || iEmTypeCt == 2 ){
                         iEmType = 1025;
                         iDetType = 20002;
                         fwE11Sigma = fwE11HSigma;
                         fwE17Sigma = fwE17HSigma;
                     } else  if( iEmTypeCt == 1 || iEmTypeCt == 3 ){
                         iEmType = 1026;
                         iDetType = 20002;
                         fwE11Sigma = fwE11VSigma;
                     }

                    // Calls must run in this order: register names, then the two fetches, then
                    // getData.
                    tmss[idx] = new TeVRFStudy(aStore, iState, iDetType, iEmType);
                    tmss[idx].defineAndRegisterVariables();
                    tmss[idx].fetchFrontEndDataForCorrectedEmittance();
                    tmss[idx].fetchAndProcessVariables();

                    int rDetType = tmss[idx].getDetector();
                    
                     // Only type-1025 slots derive dpop, because only they register the
                     // bunch-length variables. dpopMDCAv is computed from sbddtAv, so sbddtAv must
                     // be filled first.
                     if( iEmTypeCt == 0 || iEmTypeCt == 2 ){
                         sbddtts[idx]  
                            = generateSBDDTimeData(tmss[idx].getData(sbddt));
                         sbddtAv[idx]  
                            = generateAverageSBDD44Data(tmss[idx].getData(sbddt));                 
                        dpopMDC[idx]  
                            = generateCalculateddpopMDC(iState,                 
                                              tmss[idx].getData(sbddt));
                        dpopMDCAv[idx]  
                            = generateCalculateddpopMDC(iState,                 
                                                       sbddtAv[idx]);
                        dpopMSAv[idx]  
                            = generateAverageSBDD44Data(tmss[idx].getData(sbdms));
                     }

                    // The four emittance variants for the same beam size differ only in dpop
                    // source: MDC uses raw bunch lengths, MDCAv the averaged ones, MS the sbdms
                    // series of the horizontal instance, and MSAv its D44 average. Their output
                    // names are chosen inside generateTeVTransverseEmittanceData.
                    emE11MDC[idx]  
                        = generateTeVTransverseEmittanceData(20003,
                                           iState,
                                           iEmType, 
                                           tmss[idx].getData(fwE11Sigma),
                                           dpopMDC[idxh]);

                   emE11MDCAv[idx]  
                        = generateTeVTransverseEmittanceData(20003, 
                                           iState, 
                                           iEmType,
                                           tmss[idx].getData(fwE11Sigma), 
                                           dpopMDCAv[idxh]);
                           
                    emE11MS[idx]  
                        = generateTeVTransverseEmittanceData(20003, 
                                           iState, 
                                           iEmType,
                                           tmss[idx].getData(fwE11Sigma), 
                                           tmss[idxh].getData(sbdms ));

                    emE11MSAv[idx]  
                        = generateTeVTransverseEmittanceData(20003, 
                                            iState, 
                                            iEmType,
                                            tmss[idx].getData(fwE11Sigma), 
                                            dpopMSAv[idxh]);

                    if( debug > -1 ) printIt(
                            "After Store " +
                            aStore.getName() + " " +
                            iState.getCase().name + " " +
                            "Set " + " " +
                            AccelerationState.getDetectorName(rDetType) + " " +
                            AccelerationState.getEmittanceName(iEmType) + " " +
                            iState.isProtonName() + "s " +
                            sdFormat.format(new Date())
                    );

                 }

                       if( debug > -1 ) printIt(
                                    "After Store " +
                                    aStore.getName() + " " +
                                    pState.getCase().name + " " +
                                    sdFormat.format(new Date())
                   );

                    if( debug > -1 ) printIt(
                        "Creating new table"                    );
                    // Each case set gets a fresh table with emE11MDC and emE11MS columns for all
                    // four slots. The set number is printed only with the first column, and the
                    // header only with the first table of the whole run.
                    for (int iSet = 1; iSet <= numberOfCaseSets; iSet++) {

                         table = new ColumnWiseOSDAVariableTable(
                           aStore.getName(), 
                           Integer.toString(pState.getCase().getCaseAlias()), 
                           printTableHeader
                        );

                        printSetNumber = true;
                        for( int iEmTypeCt = 0 ; iEmTypeCt < 2 * numberOfEmittanceTypes; iEmTypeCt++ ){
                            int idx  = 2 * numberOfEmittanceTypes * ias + iEmTypeCt;

                            // iSet indexes the emittance arrays directly, so each must have
                            // numberOfCaseSets + 1 entries including the placeholder.
                            table.appendTable(emE11MDC[idx][iSet], printSetNumber);
                            table.appendTable(emE11MS[idx][iSet], false);

                            printSetNumber = false;
                        }

                        if( debug > 1 ) printIt(
                                                       "Printing table for set " + iSet
                        );   
                        table.printTable(tableFile);
                        if( printTableHeader ) printTableHeader = false;
                    } //for (int iSet = 1; iSet <= numberOfCaseSets; iSet++) {
                    if( debug > -1 ) printIt("Finished entire table"  );
                } catch( NoSuchStoreException e) {
                   printIt(" " + e);
                   // NoSuchStoreException ends the state loop for this store. The other listed
                   // exceptions are logged, and the next state is tried.
                   break;
                } catch( NoSetsForVariableException e){
                   printIt(" " + e);
                } catch( NoSuchCaseException e){
                   printIt( " " + e);
                   e.printStackTrace();
                } catch( RuntimeException e){
                   printIt( " " + e);
                   e.printStackTrace();
                }
               } //for( int ias = 0; ias < as.getNumberOfStates(); ias++ )
            } catch( NoSuchStoreException e) {
               // Failures raised outside the per-state try block are logged here, and the loop
               // moves on to the next store.
               printIt(" " + e);
            } catch( RuntimeException e){
               printIt( " " + e);
               e.printStackTrace();
            } 
         }
         if( debug > -1 ) printIt("Ending   on        " + sdFormat.format(new Date()));
    }
            
}
