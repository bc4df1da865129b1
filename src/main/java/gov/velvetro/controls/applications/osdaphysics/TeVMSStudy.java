/*
 * Derives momentum spread (dpop) and transverse emittances for a range of stores and writes them
 * to a column-wise text table. `main` walks each store and each known acceleration state. For
 * every proton state that passes its filter and has an antiproton counterpart, it builds four
 * study objects in the order proton H, proton V, antiproton H, antiproton V. Each object registers
 * its variable names and fetches their data. The static generators then turn SBD bunch lengths,
 * D44-averaged SBD data and flying-wire sizes into dpop arrays, and pair them with beam sizes to
 * get emittances. All generated arrays share one layout: element 0 is an empty placeholder and
 * sets sit at indices 1 to ns-1, so arrays from different generators line up index by index.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.IOException;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TeVMSStudy extends TeVEmittance {

	private static final int HORIZONTAL_FLYING_WIRE_DETECTOR = 20002;

	/**
	 * Prefix added to every message written by `printIt`.
	 */
	private static final String ourName = "TeVMSStudy";

	/**
	 * Constructor for TeVMSStudy.
	 * @param aStore Store
	 * @param pState AccelerationState
	 * @param aDetector int
	 * @param anEmittanceType int
	 */
	public TeVMSStudy(Store aStore, AccelerationState pState, int aDetector, int anEmittanceType) {
		// Only passes everything to the parent, which holds the store, state, detector and
		// emittance type used later by the fetch methods.
		super(aStore, pState, aDetector, anEmittanceType);
	}

//  For debugging
	private static int debug = 1;
	
// 	 Prints using standard format
	protected static void printIt(String out) {
		// Every log line goes to standard output as "From TeVMSStudy: ..." with no level or
		// timestamp of its own.
		System.out.println("From " + ourName + ": " + out);
	}

	/**
	 * Chooses the proton or antiproton list of variable names from `isProton`, then hands it to
	 * the inherited `registerVariables` under the current case. The `getData` calls in `main` look
	 * up names from these lists.
	 */
	public void defineAndRegisterVariables() {
		// Starts with room for 15 names and grows by 5. Both branches add more than 15 names, so
		// the vector always grows at least once.
		Vector<String> TeVVariables = new Vector<String>(15, 5);

		// The proton list has 22 names and the antiproton list has 21. The extra one is T:FWFRSH,
		// which only protons request.
		if (isProton) {
			TeVVariables.add("T:FWEPAM");
			TeVVariables.add("T:FWEPCE");
			TeVVariables.add("T:FWEPFT");
			TeVVariables.add("T:FWEPSG");
			TeVVariables.add("T:FWHPAM");
			TeVVariables.add("T:FWHPCE");
			TeVVariables.add("T:FWHPFT");
			TeVVariables.add("T:FWHPSG");
			TeVVariables.add("T:SBDPCS");
			TeVVariables.add("T:SBDPDS");
			TeVVariables.add("T:SBDPES");
			TeVVariables.add("T:SBDPIS");
			TeVVariables.add("T:SBDPPS");
			TeVVariables.add("T:SBDPSS");
			TeVVariables.add("T:SBDPWS");
			TeVVariables.add("T:SBDPMS");
			TeVVariables.add("T:WEEP00");
			TeVVariables.add("T:FWFRSH");
			TeVVariables.add("T:FWVPAM");
			TeVVariables.add("T:FWVPCE");
			TeVVariables.add("T:FWVPFT");
			TeVVariables.add("T:FWVPSG");
		} else {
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
			TeVVariables.add("T:SBDAMS");
			TeVVariables.add("T:WEEA00");
			TeVVariables.add("T:FWVAAM");
			TeVVariables.add("T:FWVACE");
			TeVVariables.add("T:FWVAFT");
			TeVVariables.add("T:FWVASG");
		}

		// Added for both species, after the species-specific names.
		TeVVariables.add("T:SBDCLF");
		// The registered names are used by the later fetch calls and by `getData`, so this must
		// run before them.
		registerVariables(mainVariableHash, TeVVariables, theCase);
	}

//	Creates a vector of dpop calculated from the SBD bunch lengths

	public static OSDAVariable36BunchData[] generateCalculateddpopMDC(AccelerationState theState,
			OSDAVariable36BunchData[] SBDBunchLengths) {

		// Element 0 is ignored, so ns input entries give ns-1 dpop sets. At least two entries are
		// needed, because element 1 is read for the name below.
		int ns = Array.getLength(SBDBunchLengths);

		// Store required number of dpop sets (ns-1) in vector
		Vector<OSDAVariable36BunchData> DataHolder = new Vector<OSDAVariable36BunchData>(ns + 1, 1);
		// first Data is just the variable name
		OSDAVariable36BunchData dpop = new OSDAVariable36BunchData();
		// Placeholder slot 0, which keeps the output aligned with the input's 1-based set indices.
		DataHolder.add(dpop);

		// Always the Calculated Variable
		String dpopVariableName = "T:SBDPPS_C";
		// The species of the state picks the proton or antiproton output name.
		if (!theState.isProton())
			dpopVariableName = "T:SBDAPS_C";

		// Input made by `generateAverageSBDD44Data` has names ending in "_AVE". For example,
		// "T:SBDPWS_AVE" makes the name "T:SBDPPS_CAV", which is the exact dpop name that
		// `generateTeVTransverseEmittanceData` expects for averaged data.
		if (SBDBunchLengths[1].getOSDAVariableName().lastIndexOf("_AVE") > -1)
			dpopVariableName += "AV";

		// Only shown when debug is above 2.
		if (debug > 2)
			printIt("sbd bunch length name, dpopVariableName: " + SBDBunchLengths[1].getOSDAVariableName() + " "
					+ dpopVariableName);

		// Each output set copies its set number and date from the input set of the same index.
		for (int nsn = 1; nsn < ns; nsn++) {

			dpop = new OSDAVariable36BunchData();
			dpop.setOSDAVariableName(dpopVariableName);
			dpop.setSetNumber(SBDBunchLengths[nsn].getSetNumber());
			dpop.setDate(SBDBunchLengths[nsn].getDate());

			double sigTs[] = SBDBunchLengths[nsn].getBunchDataValues();
			// The output always has the default bunch count. The input array is read at that many
			// positions, so it must be at least that long.
			double dpopValues[] = new double[Constants.getDefaultNumBunches()];
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				// NaN marks a bunch with no usable bunch length or a failed calculation.
				dpopValues[nb] = Double.NaN;
				try {
					// Zero or negative lengths are skipped and stay NaN. The result is scaled by
					// 10000, so a computed dpop of 0.00012 is stored as 1.2.
					if (sigTs[nb] > 0.) // returning dpop per 10k
						dpopValues[nb] = theState.calculatedpop(sigTs[nb]) * 10000.;
				} catch (IllegalArgumentException e) {
					printIt(" " + e);
				}
			}
			// Each set gets its own new array, so no two sets share storage.
			dpop.setBunchDataValues(dpopValues);
			DataHolder.add(dpop);
		}

		// The typed array argument makes `toArray` return an array of the element type. If the
		// given array is too small, a new one of the same runtime type is allocated.
		return DataHolder.toArray(variableDataArray);

	}

	/**
	 * Calculate dpop from the E11 and E17 flying wire beam sizes using the local dispersion and beta
	 */

	public static OSDAVariable36BunchData[] generateCalculateddpopFW(AccelerationState theState,
			OSDAVariable36BunchData[] sigmaE11, OSDAVariable36BunchData[] sigmaE17) {

		LatticeFunctions latticeFunctionsE11 = null;
		// Lattice functions for the E11 wire come from detector code 20003 with emittance code
		// 1025. They are derived once and reused for every set and bunch.
		latticeFunctionsE11 = theState.deriveLatticeFunctions(20003, 1025);

		double dispE11 = latticeFunctionsE11.getDispersion();
		double betaE11 = latticeFunctionsE11.getBeta();

		LatticeFunctions latticeFunctionsE17 = null;
		// The same lookup for the E17 wire, using detector code 20004.
		latticeFunctionsE17 = theState.deriveLatticeFunctions(20004, 1025);

		double dispE17 = latticeFunctionsE17.getDispersion();
		double betaE17 = latticeFunctionsE17.getBeta();

		// The set count comes from the E11 input only. The E17 input is indexed with the same set
		// numbers, so it must have at least as many entries.
		int ns = Array.getLength(sigmaE11);

		// Store required number of dpop sets (ns-1) in vector
		Vector<OSDAVariable36BunchData> DataHolder = new Vector<OSDAVariable36BunchData>(ns + 1, 1);
		// first Data is just the variable name
		OSDAVariable36BunchData dpop = new OSDAVariable36BunchData();
		// Placeholder slot 0, as in the other generators.
		DataHolder.add(dpop);

		// Always the Calculated Variable
		String dpopVariableName = "T:WEEP00_C";
		// Names the result T:WEEP00_C or T:WEEA00_C. `generateTeVTransverseEmittanceData` accepts
		// these only together with detector 20003.
		if (!theState.isProton())
			dpopVariableName = "T:WEEA00_C";

		// Set number and date are taken from the E11 input for each set.
		for (int nsn = 1; nsn < ns; nsn++) {

			dpop = new OSDAVariable36BunchData();
			dpop.setOSDAVariableName(dpopVariableName);
			dpop.setSetNumber(sigmaE11[nsn].getSetNumber());
			dpop.setDate(sigmaE11[nsn].getDate());

			double sgE11[] = sigmaE11[nsn].getBunchDataValues();
			double sgE17[] = sigmaE17[nsn].getBunchDataValues();
			double dpopValues[] = new double[Constants.getDefaultNumBunches()];
			for (int nb = 0; nb < Constants.getDefaultNumBunches(); nb++) {
				dpopValues[nb] = Double.NaN;
				// Only the E11 size is checked. A zero or NaN E17 size is passed to the
				// calculation unchanged, and the bunch then gets whatever value that returns.
				if (sgE11[nb] > 0.) // only for a positive E11 beam size
					dpopValues[nb] = AccelerationState.calculatedpop(sgE11[nb], dispE11, betaE11, sgE17[nb], dispE17, betaE17)
							* 10000.; // returning per 10k
			}
			// Bunches that fail the E11 check keep NaN.
			dpop.setBunchDataValues(dpopValues);
			DataHolder.add(dpop);
		}

		// Same return convention as `generateCalculateddpopMDC`.
		return DataHolder.toArray(variableDataArray);
	}

	/* Convert into Emittance */
	public static EmittanceData[] generateTeVTransverseEmittanceData(int aDetector, AccelerationState pState, int anEmittanceType,
			OSDAVariable36BunchData[] beamSize, OSDAVariable36BunchData[] dpop) {

		// The beam-size input sets the number of sets. The dpop input is indexed in parallel, so
		// both must cover the same set indices.
		int ns = Array.getLength(beamSize);
		// Store required number of emittances (ns-1) in vector
		Vector<EmittanceData> DataHolder = new Vector<EmittanceData>(ns + 1, 1);
		// first Data is just the variable name
		EmittanceData transverseEmittance = new EmittanceData();
		// Placeholder slot 0, which keeps emittance sets aligned with beam-size sets.
		DataHolder.add(transverseEmittance);
		String emVariableName = null;
		boolean isProton=pState.isProton();

		// Both names are read from element 1, so each input needs at least two entries.
		String dpopVariableName=dpop[1].getOSDAVariableName();
		String beamSizeVariableName=beamSize[1].getOSDAVariableName();
		
		// The output name comes from one fixed table keyed by detector, species, beam-size name,
		// emittance type and dpop name, all matched ignoring case. For example, detector 20003, a
		// proton state, T:FWHPSG, type 1025 and T:SBDPPS_CAV give T:WHEP11_CSBDAV. Detector 20004
		// appears only with type 1025, and the flying-wire dpop names appear only with detector
		// 20003.
		if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPPS_C"))
			emVariableName = "T:WHEP11_CSBD";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAPS_C"))
			emVariableName = "T:WHEA11_CSBD";
		else if (aDetector==20004 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPPS_C"))
			emVariableName = "T:WHEP17_CSBD";
		else if (aDetector==20004 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAPS_C"))
			emVariableName = "T:WHEA17_CSBD";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPPS_CAV"))
			emVariableName = "T:WHEP11_CSBDAV";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAPS_CAV"))
			emVariableName = "T:WHEA11_CSBDAV";
		else if (aDetector==20004 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPPS_CAV"))
			emVariableName = "T:WHEP17_CSBDAV";
		else if (aDetector==20004 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAPS_CAV"))
			emVariableName = "T:WHEA17_CSBDAV";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPMS"))
			emVariableName = "T:WHEP11_CSMS";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAMS"))
			emVariableName = "T:WHEA11_CSMS";
		else if (aDetector==20004 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPMS"))
			emVariableName = "T:WHEP17_CSMS";
		else if (aDetector==20004 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAMS"))
			emVariableName = "T:WHEA17_CSMS";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPMS_AVE"))
			emVariableName = "T:WHEP11_CSMSAV";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAMS_AVE"))
			emVariableName = "T:WHEA11_CSMSAV";
		else if (aDetector==20004 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDPMS_AVE"))
			emVariableName = "T:WHEP17_CSMSAV";
		else if (aDetector==20004 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWEASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:SBDAMS_AVE"))
			emVariableName = "T:WHEA17_CSMSAV";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHPSG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:WEEP00_C"))
			emVariableName = "T:WHEP11_CFW";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWHASG")
				&&anEmittanceType==1025 && dpopVariableName.equalsIgnoreCase("T:WEEA00_C"))
			emVariableName = "T:WHEA11_CFW";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDPPS_C"))
			emVariableName = "T:WVEP11_CSBD";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDAPS_C"))
			emVariableName = "T:WVEA11_CSBD";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDPPS_CAV"))
			emVariableName = "T:WVEP11_CSBDAV";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDAPS_CAV"))
			emVariableName = "T:WVEA11_CSBDAV";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDPMS"))
			emVariableName = "T:WVEP11_CSMS";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDAMS"))
			emVariableName = "T:WVEA11_CSMS";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDPMS_AVE"))
			emVariableName = "T:WVEP11_CSMSAV";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:SBDAMS_AVE"))
			emVariableName = "T:WVEA11_CSMSAV";
		else if (aDetector==20003 && isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVPSG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:WEEP00_C"))
			emVariableName = "T:WVEP11_CFW";
		else if (aDetector==20003 && !isProton && beamSizeVariableName.equalsIgnoreCase("T:FWVASG")
				&&anEmittanceType==1026 && dpopVariableName.equalsIgnoreCase("T:WEEA00_C"))
			emVariableName = "T:WVEA11_CFW";
		else {
			// Any combination not in the table is rejected before any set is computed. In `main`,
			// the inner `RuntimeException` handler catches this, which ends the work on the
			// current acceleration state.
			IllegalArgumentException e = new IllegalArgumentException(
					"Inconsistent set of arguments: " + AccelerationState.getDetectorName(aDetector)+", "+ pState.toString()+", "
					+AccelerationState.getEmittanceName(anEmittanceType)+
					", "+beamSizeVariableName+", "+ dpopVariableName);
			throw e;	
		}

		// Set nsn of the beam size is paired with set nsn of dpop, so both arrays must use the
		// same set ordering.
		for (int nsn = 1; nsn < ns; nsn++) {

			transverseEmittance = new EmittanceData();
			transverseEmittance.setOSDAVariableName(emVariableName);
			transverseEmittance.setSetNumber(beamSize[nsn].getSetNumber());
			transverseEmittance.setDate(beamSize[nsn].getDate());

			double[] beamSizeValues = beamSize[nsn].getBunchDataValues();
			double[] dpopValues = dpop[nsn].getBunchDataValues();
			// The state does the per-bunch conversion with the chosen detector and emittance type.
			// The resulting array is stored as-is for this set.
			double[] bunchEmittanceValues = pState.computeTeVTransverseEmittance(aDetector, anEmittanceType, beamSizeValues, dpopValues);

			transverseEmittance.setBunchDataValues(bunchEmittanceValues);
			DataHolder.add(transverseEmittance);

		}
		// Returns the placeholder followed by one emittance set per input set.
		return DataHolder.toArray(emittanceDataArray);
	}

	/**
	 * For each input set, fetches D44 data in a window around the set time and averages each bunch
	 * index over the samples that pass a threshold. It returns one averaged set per input set, so
	 * the output aligns with the input.
	 */
	public static OSDAVariable36BunchData[] generateAverageSBDD44Data(OSDAVariable36BunchData[] OSDASBDVariable) {

		DecimalFormat fmd = new DecimalFormat("####0.0000;-###0.0000");
		// Node name passed with every D44 fetch in this method.
		String theD44Node = "Backup";
		// A sample counts as good when it is not below 0.1. For example, samples 0.05, 1.2 and 1.4
		// average to 1.3.
		double minGoodDataValue = 0.1; // values below this are treated as bad data

		// At least two entries are needed, because element 1 supplies the variable name.
		int ns = Array.getLength(OSDASBDVariable);

		// Store required number of averaged sets (ns-1) in vector
		Vector<OSDAVariable36BunchData> DataHolder = new Vector<OSDAVariable36BunchData>(ns + 1, 1);
		// first Data is just the variable name
		OSDAVariable36BunchData OSDAAveSBDVariable = new OSDAVariable36BunchData();
		// Placeholder slot 0, which keeps the output aligned with the input's sets.
		DataHolder.add(OSDAAveSBDVariable);

		// Fake it with just the sbd variable  names.
		String OSDASBDVariableName = OSDASBDVariable[1].getOSDAVariableName();
		// Appends "_AVE" so later steps can recognize averaged data. For example, T:SBDPWS becomes
		// T:SBDPWS_AVE, which `generateCalculateddpopMDC` turns into a name ending in _CAV, and
		// T:SBDPMS becomes T:SBDPMS_AVE, which the emittance name table matches.
		String OSDAAveSBDVariableName = OSDASBDVariableName + "_AVE";
//		A special Variable Name to use to retrieve from D44
		String D44AveSBDVariableName = OSDASBDVariableName + "[0:36]";

		// Each set is processed on its own. A failed read fills that set with NaN instead of
		// dropping it, so the number of output sets always matches the input.
		for (int nsn = 1; nsn < ns; nsn++) {

			OSDAAveSBDVariable = new OSDAVariable36BunchData();
			OSDAAveSBDVariable.setOSDAVariableName(OSDAAveSBDVariableName);
			OSDAAveSBDVariable.setSetNumber(OSDASBDVariable[nsn].getSetNumber());
			long setTime = OSDASBDVariable[nsn].getDate();
			OSDAAveSBDVariable.setDate(setTime);

			// Used only when the D44 read fails. A successful read fills `variableValues` instead.
			double[] OSDAAveSBDVariableValues = new double[Constants.getDefaultNumBunches()];

			// query window from 5 s before to 5 s after the set time
			Date start = new Date(setTime);
			// For a set time t, start becomes t-5 s and then stop becomes start+10 s, that is t+5
			// s.
			Calendar aCalendar = Calendar.getInstance();
			aCalendar.setTime(start);
			int nSecStart = -5;
			aCalendar.add(Calendar.SECOND, nSecStart);
			start = aCalendar.getTime();
			int nSecLength = 10;
			aCalendar.add(Calendar.SECOND, nSecLength);

			Date stop = aCalendar.getTime();

			D44Variable D44AveSBDVariable = new D44Variable();

			// A failed fetch is only logged. The `hasError` and `isEmpty` checks below are also
			// log-only, and the read step further down decides whether the set gets values.
			try {
				D44AveSBDVariable.fetchOnLineData(start, stop, D44AveSBDVariableName, theD44Node);
			} catch (Exception e1) {
				printIt("Error in fetching D44 " + D44AveSBDVariableName + " around " + start);
				printIt("Message = " + e1.getMessage());
			}
			// Only logged. Processing continues with whatever the variable holds.
			if (D44AveSBDVariable.hasError())
				printIt("D44AveSBDVariable has Error in fetching D44 " + D44AveSBDVariableName + " around " + start);
			if (D44AveSBDVariable.isEmpty())
				printIt("No D44 data for " + D44AveSBDVariableName + " around " + start);

			// Now average.
			double[][] dataValues = null;
			long[][] timeValues = null;

			try {
				// Values and times are read per index. A `RuntimeException` here turns the whole
				// set into NaN.
				dataValues = D44AveSBDVariable.getAllValues();
				timeValues = D44AveSBDVariable.getAllTimes();
			} catch (RuntimeException e) {
				printIt("Cannot read D44 " + D44AveSBDVariableName + " around " + start + ": " + e);
				if (debug > 2)
					e.printStackTrace();
				// no D44 values for this set, so every bunch is NaN
				Arrays.fill(OSDAAveSBDVariableValues, Double.NaN);
				OSDAAveSBDVariable.setBunchDataValues(OSDAAveSBDVariableValues);
				DataHolder.add(OSDAAveSBDVariable);
				// Skips averaging for this set after storing the NaN set, so the set still takes
				// its place in the output.
				continue;
			}

			// The sample count for every index is taken from the first index's data row.
			int nAllDataPoints = dataValues[D44AveSBDVariable.getFirstIndex()].length;
			// Another index's time row may differ from this count. The loop only reports that and
			// keeps using the first count.
			int nAllTimePoints = timeValues[D44AveSBDVariable.getFirstIndex()].length; // should be the same as nAllDataPoints

			// loop over bunches
			double variableValues[] = new double[Constants.getDefaultNumBunches()];
			double averageDataValues = 0;
			long averageTimeValues = 0;

			// Covers every index the fetch returned, from its first to its last index.
			for (int jbb = D44AveSBDVariable.getFirstIndex(); jbb <= D44AveSBDVariable.getLastIndex(); jbb++) {

				// A mismatched time row is only reported. The data for that index is still
				// averaged over `nAllDataPoints` samples.
				if (timeValues[jbb].length != nAllDataPoints) {
					InconsistentNumberOfPointsException e = new InconsistentNumberOfPointsException(
							"Wrong number of data points for index " + jbb + " " + D44AveSBDVariableName + " "
									+ timeValues[jbb].length + " " + nAllDataPoints);
					e.printStackTrace();
					printIt("Will ignore it for now");
				}

				if (debug > 1)
					printIt("Bunch, Number of   SBD      data Points variable " + jbb + " " + nAllDataPoints + " "
							+ D44AveSBDVariableName);

				// Good samples are packed at the front, and `nGoodDataPoints` counts how many
				// there are.
				double[] goodDataValues = new double[nAllDataPoints];
				long[] goodTimeValues = new long[nAllTimePoints];
				// Both sums are reset for each index, so averages never mix indices.
				averageDataValues = 0;
				averageTimeValues = 0;
				int nGoodDataPoints = 0;

				// loop over all data first to get the good values
				for (int iDataPoint = 0; iDataPoint < nAllDataPoints; iDataPoint++) {
					// Because the test is negated, a NaN sample is not below the threshold. It is
					// kept as good and makes that index's average NaN.
					if (!(dataValues[jbb][iDataPoint] < minGoodDataValue)) {
						goodDataValues[nGoodDataPoints] = dataValues[jbb][iDataPoint];
						nGoodDataPoints++;
					}
				}
				if (debug > 1)
					printIt("Bunch, Number of   good     data Points " + jbb + " " + nGoodDataPoints);
				// An index with no good samples leaves its output slot unchanged.
				if (nGoodDataPoints != 0) {

					for (int iDataPoint = 0; iDataPoint < nGoodDataPoints; iDataPoint++) {
						averageDataValues += goodDataValues[iDataPoint];
					}
					// Index 0 is not stored. Index jbb goes to output slot jbb-1, so for example
					// index 1 fills slot 0.
					averageDataValues /= nGoodDataPoints;
					// if not bunch 0
					if (jbb != 0)
						variableValues[jbb - 1] = averageDataValues;

				}
			} // ends loop over bunches

			// Any slot not filled above keeps 0.0.
			OSDAAveSBDVariable.setBunchDataValues(variableValues);
			DataHolder.add(OSDAAveSBDVariable);

		} // ends loop over sets

		// Returns the placeholder followed by one averaged set per input set.
		return DataHolder.toArray(variableDataArray);

	}

	/**
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {

		// The store range is inclusive at both ends.
		int firstStore = 3542; // the first store
		int lastStore = 3552; // the last store

		// Since debug is at least 0, the start and end messages are always printed.
		if (debug > -1)
			printIt("Starting on        " + sdFormat.format(new Date()));

		ColumnWiseOSDAVariableTable table = null;
		boolean printTableHeader = true;
		boolean printSetNumber = true;

		// Every table for the run goes to one file named after the store range, for example
		// "3542_3552_ms_study_v68j".
		String tableFile = Integer.toString(firstStore) + "_" + Integer.toString(lastStore) + "_ms_study_v68j";

		Utilities.setInsideFireWall(false);

		// The known states are loaded once and reused for every store.
		AccelerationStates as = new AccelerationStates("ColliderShot");
		as.generateTransverseEmittanceStates();

		// used for naming corrected emittances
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

		// Each store is independent. An invalid store or a store-level error only skips that
		// store.
		for (int istore = firstStore; istore <= lastStore; istore++) {

			Store aStore = new Store(istore);
			// Sets the `debug` field of this Store instance to false.
			aStore.debug = false;
			if (debug > 0)
				printIt("Store:     " + aStore.getName() + "    " + sdFormat.format(new Date()));
			// Invalid stores are logged and skipped without any data access.
			if (!aStore.isValid()) {
				if (debug > 0)
					printIt("Store:     " + aStore.getName() + " not valid, skipping ");
			} else {
				try {

					// Each state gets four slots: two species times two emittance types.
					int numberOfEmittanceTypes=2;  // H, V

					// This gives 4 slots per state, matching idx = 4*ias + iEmTypeCt below. Slots
					// for states that fail the filter stay null.
					int howMany = as.getNumberOfStates() * 2 * numberOfEmittanceTypes;
//					[HV][p|pbar]
					TeVMSStudy[] tmss = new TeVMSStudy[howMany];
					// The dpop and emittance arrays are filled per slot in the loop below and read
					// back when the table is built. Slots for vertical entries never get
					// `sbddtAv`, `dpopMDCAv` or `dpopMSAv`.
					OSDAVariable36BunchData[][] dpopMDC = new OSDAVariable36BunchData[howMany][];
					OSDAVariable36BunchData[][] dpopMDCAv = new OSDAVariable36BunchData[howMany][];
					OSDAVariable36BunchData[][] dpopMSAv = new OSDAVariable36BunchData[howMany][];
					OSDAVariable36BunchData[][] dpopFW = new OSDAVariable36BunchData[howMany][];
					OSDAVariable36BunchData[][] sbddtAv = new OSDAVariable36BunchData[howMany][];
											
					EmittanceData[][] emE11MDC = new EmittanceData[howMany][];
					EmittanceData[][] emE17MDC = new EmittanceData[howMany][];
					EmittanceData[][] emE11MS = new EmittanceData[howMany][];
					EmittanceData[][] emE17MS =  new EmittanceData[howMany][];
					
					EmittanceData[][] emE11MDCAv = new EmittanceData[howMany][];
					EmittanceData[][] emE17MDCAv = new EmittanceData[howMany][];
					EmittanceData[][] emE11MSAv = new EmittanceData[howMany][];
					EmittanceData[][] emE17MSAv = new EmittanceData[howMany][];
					EmittanceData[][] emE11FW = new EmittanceData[howMany][];
					
					for (int ias = 0; ias < as.getNumberOfStates(); ias++) {

						// A fresh state is built for this store from each known state.
						AccelerationState pState = new AccelerationState(aStore, as.getAccelerationState(ias));

						// The case alias is read once and used in the filter below.
						int currentCaseAlias=pState.getCase().getCaseAlias();
						try {

						// only proton states in accelerator 30011 (excluding case alias 14) that have an
						// antiproton counterpart are processed
						if ( (pState.getAccelerator()==30011 ) && currentCaseAlias!=14 && pState.isProton()) {

							// The antiproton state uses the same case and accelerator as the
							// proton state.
							AccelerationState aState = new AccelerationState(aStore, pState.getCase(), pState
									.getAccelerator(), false);
							boolean hasAntiProtonCounterPart=false;

							// The antiproton state must be one of the known states. Otherwise the
							// proton state is skipped.
							if (as.isKnownState(aState)) hasAntiProtonCounterPart = true;

							if (hasAntiProtonCounterPart) {

								// The number of case sets comes from C:CASE. If that variable is
								// not scalar in sets, one set is assumed.
								Variable caseVariableTmp = new Variable(pState.getCase(), "C:CASE");
								Variable caseVariable = aStore.getValueOfVariable(caseVariableTmp);
								int numberOfCaseSets = 1;
								if (caseVariable.isScalarInSets()) {
									numberOfCaseSets = caseVariable.numSets();
								}

								if (debug > 0)
									printIt("Working on " + pState + " on " + sdFormat.format(new Date()));
								// 0: proton H, 1: proton V, 2: antiproton H, 3: antiproton V
								for (int iEmTypeCt = 0; iEmTypeCt < 4; iEmTypeCt++) {

									// The slot for this state and entry.
									int idx = 4*ias+iEmTypeCt;
									// index of the matching horizontal entry, whose dpop is used for the vertical values
									int iEmTypeCtH=iEmTypeCt;
									if (iEmTypeCt == 1 || iEmTypeCt == 3)
										iEmTypeCtH--;
									int idxh = 4*ias+iEmTypeCtH;
									
									if (debug > 2)
										printIt(" ias, numberOfEmittanceTypes, index: " + ias + ", "
												+ numberOfEmittanceTypes + ", " + idx);

									
									// Start with proton names. Entries 2 and 3 switch to the
									// antiproton state and names.
									int iEmType = -1;
									int iDetType = -1;
									AccelerationState iState=pState;
									String sbddt=sbdPdt;
									String sbdms=sbdPms;
									String fwE11HSigma=fwE11HPSigma;
									String fwE11VSigma=fwE11VPSigma;
									String fwE17HSigma=fwE17HPSigma;
									String fwE11Sigma=fwE11HPSigma;
									String fwE17Sigma=fwE17HPSigma;
									if (iEmTypeCt == 2 || iEmTypeCt == 3) {
										if (!hasAntiProtonCounterPart) continue;
										iState = aState;
										sbddt=sbdAdt;
										sbdms=sbdAms;
										fwE11HSigma=fwE11HASigma;
										fwE11VSigma=fwE11VASigma;
										fwE17HSigma=fwE17HASigma;
									}					
									// Horizontal entries use emittance code 1025 with the
									// horizontal E11 and E17 sizes. Vertical entries use 1026 and
									// the vertical E11 size. Both use detector 20002 for the study
									// object.
									if (iEmTypeCt == 0 || iEmTypeCt == 2) {				
										iEmType = 1025;
										iDetType = 20002;
										fwE11Sigma=fwE11HSigma;
										fwE17Sigma=fwE17HSigma;
									}
									else  if (iEmTypeCt == 1 || iEmTypeCt == 3) {	
										iEmType = 1026;
										iDetType = 20002;	
										fwE11Sigma=fwE11VSigma;
									}
									// One study object per slot. Its fetched data is read again
									// when the table is built.
									tmss[idx] = new TeVMSStudy(aStore, iState, iDetType,iEmType);

									// Registration comes before both fetch calls, and every
									// `getData` call below runs after them.
									tmss[idx].defineAndRegisterVariables();

									tmss[idx].fetchFrontEndDataForCorrectedEmittance();
									tmss[idx].fetchAndProcessVariables();
									// The detector the object reports is used only in the progress
									// message.
									int rDetType=tmss[idx].getDetector();
									
									// Averaged SBD data is made only for horizontal entries, from
									// the T:SBDPWS or T:SBDAWS values this object fetched.
									if (iEmTypeCt == 0 || iEmTypeCt == 2){ 
										sbddtAv[idx] = generateAverageSBDD44Data(tmss[idx].getData(sbddt));
									}
   									
									// DPOP for MDC
									dpopMDC[idx] = generateCalculateddpopMDC(iState, tmss[idx].getData(sbddt));
								
									// Averaged dpop exists only for horizontal slots. Vertical
									// entries read it through idxh, as they do for the flying-wire
									// dpop, which always comes from the horizontal wire sizes.
									if (iEmTypeCt == 0 || iEmTypeCt == 2)
										dpopMDCAv[idx] = generateCalculateddpopMDC(iState, sbddtAv[idx]);

									// DPOP for MS type.  
									if (iEmTypeCt == 0 || iEmTypeCt == 2)
   										dpopMSAv[idx] = generateAverageSBDD44Data(tmss[idx].getData(sbdms));

									// DPOP from the flying wires
		   							dpopFW[idx]= generateCalculateddpopFW(iState, tmss[idx].getData(fwE11HSigma),
														tmss[idx].getData(fwE17HSigma));

									
									// E (MDC)
									emE11MDC[idx] = generateTeVTransverseEmittanceData(20003, iState, iEmType,
											tmss[idx].getData(fwE11Sigma), dpopMDC[idxh]);

									// As with the other E11 emittances here, the dpop comes from
									// the horizontal slot idxh. This makes the name lookup see the
									// same dpop name for H and V.
									emE11MDCAv[idx] = generateTeVTransverseEmittanceData(20003, iState, iEmType,
											tmss[idx].getData(fwE11Sigma), dpopMDCAv[idxh]);

									// E (SBD)
									emE11MS[idx] = generateTeVTransverseEmittanceData(20003, iState, iEmType,
											tmss[idx].getData(fwE11Sigma), tmss[idx].getData(sbdms));;
											
									// E (D44 SBD)
									emE11MSAv[idx] = generateTeVTransverseEmittanceData(20003, iState, iEmType,
											tmss[idx].getData(fwE11Sigma), dpopMSAv[idxh]);;
									
									// E (Flying Wire)										
									emE11FW[idx] = generateTeVTransverseEmittanceData(20003, iState, iEmType,
											tmss[idx].getData(fwE11Sigma), dpopFW[idxh]);;
								
									// E17 emittances only if Horizontal

									if (iEmTypeCt == 0 || iEmTypeCt == 2) {
										// E17 emittances are made only for horizontal entries.
										// Here idx equals idxh, so the own slot's dpop is used.
										emE17MDC[idx] = generateTeVTransverseEmittanceData(20004, iState, iEmType,
												tmss[idx].getData(fwE17Sigma), dpopMDC[idx]);

										emE17MDCAv[idx] = generateTeVTransverseEmittanceData(20004, iState, iEmType,
												tmss[idx].getData(fwE17Sigma), dpopMDCAv[idx]);

										// Uses the raw T:SBDPMS or T:SBDAMS values as dpop, which
										// the name table maps to a _CSMS name.
										emE17MS[idx] =  generateTeVTransverseEmittanceData(20004, iState, iEmType,
												tmss[idx].getData(fwE17Sigma), tmss[idx].getData(sbdms));
										emE17MSAv[idx] =  generateTeVTransverseEmittanceData(20004, iState, iEmType,
												tmss[idx].getData(fwE17Sigma), dpopMSAv[idx]);
									}																								
									// Progress message printed after each slot, naming the store,
									// case, detector, emittance type and species.
									if (debug > -1)
										printIt("After Store "+ aStore.getName() +" " + iState.getCase().name + " Set "
												+  " " + AccelerationState.getDetectorName(rDetType)
												+ " " + AccelerationState.getEmittanceName(iEmType)
												+" "+ iState.isProtonName()+"s "
												+ sdFormat.format(new Date()));

								} // next emittance Type t
								
								if (debug > -1)
									printIt("After Store "+ aStore.getName() +" " + pState.getCase().name +" "
											+ sdFormat.format(new Date()));
								// print the table for all setNumbers
								if (debug > -1)
									printIt("Creating new table");
								// Case sets run from 1 to `numberOfCaseSets`. Each generated array
								// is read at index iSet, so its sets must be in case-set order.
								for (int iSet = 1; iSet <= numberOfCaseSets; iSet++) {

									// A new table for each case set. The header flag is cleared
									// after the first table, so the header is printed once per
									// run.
									table = new ColumnWiseOSDAVariableTable(aStore.getName(),
											Integer.toString(pState.getCase().getCaseAlias()), printTableHeader);

									// Only the first `appendAllVariablesToTable` call for this set
									// prints the set number.
									printSetNumber = true;
									for (int iEmTypeCt = 0; iEmTypeCt < 4; iEmTypeCt++) {
										int idx = 4*ias+iEmTypeCt;

										// Columns come in a fixed order per slot: fetched
										// variables, then dpop, then E11 emittances. This order
										// sets the column layout of the file.
										table.appendAllVariablesToTable(tmss[idx], iSet, printSetNumber);
										printSetNumber = false;
										table.appendTable(dpopMDC[idx][iSet], false);
										table.appendTable(dpopFW[idx][iSet], false);
										table.appendTable(emE11MDC[idx][iSet], false);
										table.appendTable(emE11MS[idx][iSet], false);
										table.appendTable(emE11MDCAv[idx][iSet], false);
										table.appendTable(emE11MSAv[idx][iSet], false);
										table.appendTable(emE11FW[idx][iSet], false);
									
										// The E17 emittances and averaged dpop exist only for
										// horizontal slots, so only those slots add these columns.
										if (iEmTypeCt == 0 || iEmTypeCt == 2) {
											table.appendTable(emE17MS[idx][iSet], false);
											table.appendTable(emE17MDC[idx][iSet], false);
											table.appendTable(emE17MSAv[idx][iSet], false);
											table.appendTable(emE17MDCAv[idx][iSet], false);
											table.appendTable(dpopMDCAv[idx][iSet], false);
											table.appendTable(dpopMSAv[idx][iSet], false);
										}
									}
									if (debug > 1)
										printIt("Printing table for set "+iSet);
									// The table is written to the same file once per case set.
									table.printTable(tableFile);

									if (printTableHeader)
										printTableHeader = false;
								}// next case set iSet
								if (debug > 1)
									printIt("Finished entire table");
							} // if there is pbar counterpart.
							
						} // if it's in the accelerator
						
					} catch (NoSuchStoreException e) {
						printIt(" " + e);
						// A missing store stops the loop over states for this store. Processing
						// moves on to the next store.
						break;
					} catch (NoSetsForVariableException e) {
						// Only logged. The next acceleration state is still processed.
						printIt(" " + e);
					} catch (NoSuchCaseException e) {
						printIt(" " + e);
						e.printStackTrace();
					} catch (RuntimeException e) {
						printIt(" " + e);
						e.printStackTrace();
					}

					} // loop over cases (pState)
				} catch (NoSuchStoreException e) {
					// Catches errors from code outside the per-state try, such as building the
					// state objects. The rest of this store is then skipped.
					printIt(" " + e);
				} catch (RuntimeException e) {
					printIt(" " + e);
					e.printStackTrace();
				}
			} // if store is good
		} // loop over stores

		// Final message after all stores in the range are done.
		if (debug > -1)
			printIt("Ending   on        " + sdFormat.format(new Date()));
	}

}
