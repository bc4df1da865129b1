/*
 * Scans collider stores for suspect emittance data and writes one plain line per finding to a text
 * file, with progress messages on standard output. main walks store numbers, then each
 * acceleration state that passes a case and accelerator filter, then four horizontal/vertical and
 * proton/antiproton passes, building a TeVFWChecker for each matching state to fetch raw and
 * corrected data. For every data set it checks that the first bunch's T:FWFRSH value rises, that
 * raw and corrected emittances agree, and that raw emittances lie in a physical range. For
 * out-of-range horizontal bunches it recomputes an emittance from SBD data. The prev* variables
 * and two per-bunch flag arrays are shared across these loops and reset when the store, case or
 * set changes.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Reuses TeVEmittance for data fetching and correction; this class adds only static print helpers
 * and the main checking loop.
 */
public class TeVFWChecker extends TeVEmittance implements EmittanceInterface {
	/**
	 * Prefix for every console message and for every file line written with printName true.
	 */
	private static final String ourName = "TeVFWChecker";

	/**
	 * Passes all arguments unchanged to TeVEmittance; main passes the first detector that the
	 * state derives for the emittance type.
	 */
	public  TeVFWChecker(final Store aStore, 
		final AccelerationState aState, final int aDetector,
		final int anEmittanceType)
      {
            super(aStore, aState, aDetector, anEmittanceType);
        }
                
	/**
	 * Verbosity switch read only in main. Above 1 it logs each set worked on to the output file;
	 * above 2 it also logs each bunch and dumps the emittance object and the first corrected set
	 * to the console. At 0 none of these run.
	 */
	private static int debug = 0;
        
	/**
	 * Console-only message, always prefixed with the class name.
	 */
	protected static void printIt(String out) {
		System.out.println("From " + ourName+ ": "+ out);
	}
        
	/**
	 * Appends a full line with the class-name prefix; shorthand for the three-argument form with
	 * printName true.
	 */
	protected static void printIt(String oFile, String out) throws IOException {
		printIt(oFile, out, true);
	}
        
	/**
	 * Looks up the writer through ColumnWiseOSDAVariableTable.verifyOutputFile on every call and
	 * writes one line. main passes false for report lines so the file holds bare records. Unlike
	 * the no-line-feed variants, it does not call flush itself.
	 */
	protected static void printIt(String oFile, String out, boolean printName) throws IOException {
		PrintWriter pWrite = ColumnWiseOSDAVariableTable.verifyOutputFile(oFile);
		if (printName) {
			pWrite.println("From " + ourName+ ": "+ out);
		} else {
			pWrite.println(out);
		}
	}
        
	/**
	 * Like printIt but without a line end, so later calls can append to the same report line; main
	 * closes such lines with printIt(outputFile, "", false).
	 */
	protected static void printItNoLf(String oFile, String out) throws IOException {
		printItNoLf(oFile, out, true);
	}
        
	/**
	 * Writes without a line end and flushes at once, so a partly built report line reaches the
	 * file as it grows.
	 */
	protected static void printItNoLf(String oFile, String out, boolean printName) throws IOException {
		PrintWriter pWrite = ColumnWiseOSDAVariableTable.verifyOutputFile(oFile);
		if (printName) {
			pWrite.print("From " + ourName+ ": "+ out);
		} else {
			pWrite.print(out);
		}
		pWrite.flush();
	}
        /**
         * Takes an optional single argument, the store number to check; with none it checks the
         * fixed range below. Checked exceptions from one pass are caught so the scan goes on, but
         * an IOException from a print helper propagates out of main.
         */
        public static void main(String[] args) throws IOException {
                int firstStore = 2997;
                int lastStore = 2997;
                Utilities.setInsideFireWall(false);
                // Default name for the built-in range, e.g. FWFEChecker_Stores_2997_2997_v02.txt.
                String outputFile = "FWFEChecker_Stores_" + Integer.toString(firstStore) + "_" + Integer.toString(lastStore) + "_v02.txt";
                // Exactly one argument replaces the range with that single store and renames the
                // file, e.g. argument 3000 gives FWFECheckerStore_3000.txt. Any other argument
                // count keeps the defaults. A non-numeric argument throws NumberFormatException
                // from Integer.valueOf.
                if (args.length == 1) {
                        firstStore = Integer.valueOf(args[0]);
                        lastStore = firstStore;
                        outputFile = "FWFECheckerStore_" + Integer.toString(firstStore) + ".txt";
                }
		// Resolves the output file once before any store is processed; later writes look it up
		// again through the print helpers.
		ColumnWiseOSDAVariableTable.verifyOutputFile(outputFile);
                // Last store, case, bunch, set and emittance type seen. -1 means none yet, so the
                // first real value always differs and triggers a reset.
                int prevStore = -1;
                int prevCase = -1;
                int prevBunch = -1;
                int prevSet = -1;
                int prevEmittanceType = -1;
                
                // Last T:FWFRSH value read and its change. Starting at -1 lets the first set pass
                // any value above -1. rejectedFrsh ends the set loop once a value fails to rise.
                double prevFrsh = -1;
                double diffFrsh = -1;
                boolean rejectedFrsh = false;
                
                // Acceptance limits: raw emittance must lie in [0.5, 50] and the raw/corrected
                // ratio in [1/1.1, 1.1], about 0.909 to 1.1. An SBD bunch length counts as ok only
                // strictly between 0.5 and 10.
                double emittanceMax = 50;
                double bunchLengtMax = 10;
                double correctionMax = 1.1;
                double emittanceMin = 0.5;
                double bunchLengtMin = 0.5;
                
                // Per-bunch flags sized to the default bunch count. They are cleared together with
                // the tracking values, so a flag holds only until the next set, case or store
                // reset.
                boolean rejectedCorrection[] = new boolean[Constants.getDefaultNumBunches()];
                boolean unphysicalBunch[] = new boolean[Constants.getDefaultNumBunches()];
                
                // Scientific form with two decimals for emittances and ratios. idFormat pads case,
                // set and bunch numbers to two digits, e.g. 6 becomes 06.
                DecimalFormat   emittFormat 
                        = new DecimalFormat ("0.00E00");
                
                DecimalFormat   idFormat 
                        = new DecimalFormat ("00");
                
                // Guards the SBD recomputation; while false, the horizontal branch recomputes from
                // the current set's data.
                boolean sbdCorrectionRecalculated = false;
                
                boolean lookForProtons = true;
                // 1025: horizontal emittance, 1026: vertical emittance
                int whatEmittance = 1025;

		// Inclusive range; by default it covers only store 2997.
		for (int storeNumber = firstStore; storeNumber <= lastStore; ++storeNumber) {
			Store aStore = new Store(storeNumber);
                        aStore.debug = false;
			printIt(" Store:     " + aStore.getName() + "   " + sdFormat.format(new java.util.Date()));
			// Builds the states for the ColliderShot sequence and adds the transverse emittance
			// states before they are iterated.
			AccelerationStates states
                           = new AccelerationStates ("ColliderShot");
			states.generateTransverseEmittanceStates();
			for (int stateIndex=0;stateIndex<states.getNumberOfStates();
					++stateIndex) {
				AccelerationState aState =
					states.getAccelerationState(stateIndex);
                                // Keeps only states whose case alias is 4, 5, 6, 8, 9, 10, 11, 12,
                                // 13 or 15 and whose accelerator is 30011. All other states are
                                // skipped.
                                int caseAlias = aState.getCase().getCaseAlias();
                                if (
                                     (caseAlias != 4)
                                  && (caseAlias != 5)
                                  && (caseAlias != 6)
                                  && (caseAlias != 8)
                                  && (caseAlias != 9)
                                  && (caseAlias != 10)
                                  && (caseAlias != 11)
                                  && (caseAlias != 12)
                                  && (caseAlias != 13)
                                  && (caseAlias != 15)
                                   ) {continue;}
                                if (aState.getAccelerator() != 30011) {continue;}
				// Four passes per state: 0 is horizontal antiprotons, 1 horizontal protons, 2
				// vertical antiprotons and 3 vertical protons. A state either is a proton state or
				// is not, so exactly two passes do work for each state.
				for (int emittIndex = 0; emittIndex < 4; ++emittIndex) {
                                        if (emittIndex == 0){whatEmittance = 1025; lookForProtons = false;}
                                        else if (emittIndex == 1) {whatEmittance = 1025; lookForProtons = true;}
                                        else if (emittIndex == 2) {whatEmittance = 1026; lookForProtons = false;}
                                        else if (emittIndex == 3) {whatEmittance = 1026; lookForProtons = true;}
                                        // vh and ap form a two-letter tag, such as hp or va, that
                                        // starts each report line.
                                        String vh = "h";
                                        if (whatEmittance == 1026) {vh = "v";}
                                        String ap = "p";
                                        if (!lookForProtons) {ap = "a";}
                                        int anEmittanceType = whatEmittance;
                                        // Only the first derived detector is used.
                                        int aDetector[] = aState.deriveDetector(anEmittanceType);
                                        if (aState.isProton() == lookForProtons) {
                                                printIt(" calling Emittance for: Store " + aStore.getName() + "\n" + aState + " anEmittanceType " + anEmittanceType + "; " + vh + ap);
                                                try {
                                                        TeVFWChecker emittance = new TeVFWChecker(aStore, aState, aDetector[0], anEmittanceType);
                                                        printIt(" After Emittance:  " +  sdFormat.format(new java.util.Date()));
                                                        // Raw data and corrected-emittance inputs are
                                                        // fetched before generateCorrectedData, and the
                                                        // corrected sets are counted only after that call.
                                                        // The fetch result is logged but does not stop the
                                                        // checks.
                                                        boolean ok = emittance.fetchFrontEndDataForRawEmittance();
                                                        printIt(" After fetchFron.. " +  sdFormat.format(new java.util.Date()));
                                                        printIt(" fetch ok? " + ok);
                                                        emittance.fetchFrontEndDataForCorrectedEmittance();
                                                        if (debug > 2) {
                                                                printIt(" em: " + emittance);
                                                        }
                                                        emittance.generateCorrectedData(1);
                                                        int numSets = emittance.getNumberOfCorrectedDataSets();
                                                        printIt(" numberOfSets = " + numSets);
                                                        // With no corrected sets, nothing is checked and the
                                                        // tracking values stay as they were.
                                                        if (numSets >= 1) {
                                                                EmittanceData ed;
                                                                if (debug > 2) {
                                                                        ed = emittance.getCorrectedData(1);
                                                                        printIt(" ed: " + ed);
                                                                }
                                                                if (prevEmittanceType != anEmittanceType) {prevCase = -1; prevSet = -1; prevBunch = -1; prevFrsh = -1; diffFrsh = -1; rejectedFrsh = false;
                                                                        for (int bunch = 0; bunch < Constants.getDefaultNumBunches(); ++bunch) {rejectedCorrection[bunch] = false; unphysicalBunch[bunch] = false;}
                                                                        sbdCorrectionRecalculated = false;
                                                                }
                                                                if (prevStore != storeNumber) {
                                                                        prevStore = storeNumber;
                                                                        prevCase = -1;
                                                                        prevSet = -1;
                                                                        prevBunch = -1;
                                                                        prevFrsh = -1;
                                                                        diffFrsh = -1;
                                                                        rejectedFrsh = false;
                                                                        for (int bunch = 0; bunch < Constants.getDefaultNumBunches(); ++bunch) {rejectedCorrection[bunch] = false; unphysicalBunch[bunch] = false;}
                                                                        sbdCorrectionRecalculated = false;
                                                                }
                                                                // A case change clears set, bunch and flag tracking
                                                                // but not prevFrsh, which only the emittance-type
                                                                // and store resets clear.
                                                                if (prevCase != caseAlias) {
                                                                        prevCase = caseAlias;
                                                                        prevSet = -1;
                                                                        prevBunch = -1;
                                                                        rejectedFrsh = false;
                                                                        for (int bunch = 0; bunch < Constants.getDefaultNumBunches(); ++bunch) {rejectedCorrection[bunch] = false; unphysicalBunch[bunch] = false;}
                                                                        sbdCorrectionRecalculated = false;
                                                                }
                                                                // Sets are numbered from 1 to numSets inclusive.
                                                                for (int setNumber = 1; setNumber <= numSets; ++setNumber) {
                                                                        if (debug > 1) {printIt(outputFile, vh + ap + " working on Store, Case, Set: " + storeNumber + ", " + idFormat.format(caseAlias) + ", " + idFormat.format(setNumber));}
                                                                        // A new set number clears the rejection flag and the
                                                                        // per-bunch flags, so findings are reported per set.
                                                                        if (prevSet != setNumber) {
                                                                                prevSet = setNumber;
                                                                                prevBunch = -1;
                                                                                rejectedFrsh = false;
                                                                                for (int bunch = 0; bunch < Constants.getDefaultNumBunches(); ++bunch) {rejectedCorrection[bunch] = false; unphysicalBunch[bunch] = false;}
                                                                                sbdCorrectionRecalculated = false;
                                                                        }
                                                                        int firstBunch = 0;                                            
                                                                        double t_fwfrsh = emittance.getData("T:FWFRSH", setNumber).getBunchEmittanceValue(firstBunch);
                                                                        // Only the first bunch's value is compared, and it
                                                                        // must be strictly greater than the previous one.
                                                                        // For example, after 120 a value of 120 or 118 is
                                                                        // reported with diffFrsh 0 or -2. The negated test
                                                                        // also rejects NaN. After a report, the value still
                                                                        // becomes prevFrsh and the set loop ends, so later
                                                                        // sets of this state are not checked.
                                                                        if (!(t_fwfrsh > prevFrsh)) {
                                                                                diffFrsh = t_fwfrsh - prevFrsh;
                                                                                printIt(outputFile, vh + ap + ": incorrect FWFRSH number             in Store, Case, Set, Bunch: " + storeNumber + ", " + idFormat.format(caseAlias) + ", " + idFormat.format(setNumber) + ", " + idFormat.format(firstBunch) + ", diffFrsh, prevFrsh: " + diffFrsh + ", " + t_fwfrsh, false);
                                                                                rejectedFrsh = true;
                                                                        }
                                                                        prevFrsh = t_fwfrsh;
                                                                        if (rejectedFrsh) {break;}
                                                                        // Raw and corrected arrays are indexed by bunch and
                                                                        // read for every bunch the loop below visits.
                                                                        double[] raw = emittance.getRawData(setNumber).getBunchEmittanceValues();
                                                                        double[] corrected = emittance.getCorrectedData(setNumber).getBunchEmittanceValues();
                                                                        double[] sbdCorrected = null;
                                                                        // For case 4 with protons, only bunches up to the
                                                                        // set number are checked, e.g. set 3 visits bunches
                                                                        // 0, 1 and 2. All other cases, and all antiproton
                                                                        // passes, visit every default bunch.
                                                                        for (int bunch = 0; bunch < Constants.getDefaultNumBunches() && (caseAlias != 4 || lookForProtons == false || (bunch+1) <= setNumber); ++bunch) {
                                                                                // in case 6, skip antiproton bunches not yet injected in this set
                                                                                if (caseAlias == 6 && !lookForProtons) {
                                                                                        // A bunch whose injection set comes after the
                                                                                        // current set is skipped, so set 2 ignores a bunch
                                                                                        // injected in set 3.
                                                                                        int injectionSet = AccelerationState.getPbarBunchInjectionSet(bunch);
                                                                                        if (injectionSet > setNumber) {continue;}
                                                                                }
                                                                                if (debug > 2) {printIt(outputFile, vh + ap + " working on Bunch: " + bunch);}
                                                                                double rawEm = raw[bunch];
                                                                                // Example: raw 2.0 and corrected 1.6 give a ratio of
                                                                                // 1.25, above 1.1, so the bunch is reported. Raw 1.6
                                                                                // and corrected 2.0 give 0.8, below 0.909, which is
                                                                                // reported too. The absolute value makes the test
                                                                                // ignore sign.
                                                                                double rawToRclcltdEmRatio = rawEm/corrected[bunch]; 
                                                                                if ((StrictMath.abs(rawToRclcltdEmRatio) < 1/correctionMax) || (StrictMath.abs(rawToRclcltdEmRatio) > correctionMax)) {
                                                                                        printIt(outputFile, vh + ap + ": inconsistent emitt raw, corr, ratio in Store, Case, Set, Bunch: " + storeNumber + ", " + idFormat.format(caseAlias) + ", " + idFormat.format(setNumber) + ", " + idFormat.format(bunch) + ": " + emittFormat.format(rawEm) + ", " + emittFormat.format(corrected[bunch]) + ", " + emittFormat.format(rawToRclcltdEmRatio), false);
                                                                                        rejectedCorrection[bunch] = true;
                                                                                }
                                                                                   
                                                                                
                                                                                // An out-of-range raw value starts a line without a
                                                                                // line end; the SBD findings below are appended to
                                                                                // it, and printIt with an empty string closes it.
                                                                                if ((rawEm < emittanceMin) || (rawEm > emittanceMax)) {
                                                                                        printItNoLf(outputFile, vh + ap + ": unphysical raw emitt,   corr, ratio in Store, Case, Set, Bunch: " + storeNumber + ", " + idFormat.format(caseAlias) + ", " + idFormat.format(setNumber) + ", " + idFormat.format(bunch) + ": " + emittFormat.format(rawEm) + ", " + emittFormat.format(corrected[bunch]) + ", " + emittFormat.format(rawToRclcltdEmRatio), false);
                                                                                        unphysicalBunch[bunch] = true;
                                                                                }
                                                                                if (unphysicalBunch[bunch]) {
                                                                                        double sigmasE11[] = null;
                                                                                        double SBDBunchLengths[] = null;
                                                                                        double recEm = -1;
                                                                                        double SBDBunchLength = -1;
                                                                                        // Only horizontal (1025) bunches get an SBD
                                                                                        // recomputation; vertical ones get just the line
                                                                                        // end.
                                                                                        if (anEmittanceType == 1025) {
                                                                                                if (!sbdCorrectionRecalculated) {
                                                                                                        if (lookForProtons) {
                                                                                                                // Proton and antiproton passes read different sigma
                                                                                                                // and SBD bunch-length variables for the same set.
                                                                                                                // computeTeVHorizontalEmittanceMDC turns them into
                                                                                                                // an array indexed by bunch.
                                                                                                                sigmasE11 = emittance.getData("T:FWHPSG", setNumber).getBunchEmittanceValues();
                                                                                                                SBDBunchLengths = emittance.getData("T:SBDPWS", setNumber).getBunchEmittanceValues();
                                                                                                        } else {
                                                                                                                sigmasE11 = emittance.getData("T:FWHASG", setNumber).getBunchEmittanceValues();
                                                                                                                SBDBunchLengths = emittance.getData("T:SBDAWS", setNumber).getBunchEmittanceValues();
                                                                                                        }
                                                                                                        sbdCorrected = aState.computeTeVHorizontalEmittanceMDC(true, sigmasE11, SBDBunchLengths);
                                                                                                }
                                                                                                recEm = sbdCorrected[bunch];
                                                                                                // A value counts as correctable when it lies
                                                                                                // strictly between 0.5 and 50/1.1, about 45.45; e.g.
                                                                                                // 30 is correctable and 47 is not. Otherwise the SBD
                                                                                                // bunch length is checked as well and noted only
                                                                                                // when it lies strictly between 0.5 and 10.
                                                                                                if ((recEm > emittanceMin) && (recEm < emittanceMax/correctionMax)) {
                                                                                                        printItNoLf(outputFile, "   correctable with sbd: " + emittFormat.format(recEm), false);
                                                                                                } else {
                                                                                                        printItNoLf(outputFile, " UNcorrectable with sbd: " + emittFormat.format(recEm), false);
                                                                                                        SBDBunchLength = SBDBunchLengths[bunch];
                                                                                                        if ((SBDBunchLength > bunchLengtMin) && (SBDBunchLength < bunchLengtMax)) {printItNoLf(outputFile, "  bunch length ok: " + emittFormat.format(SBDBunchLength), false);}
                                                                                                }
                                                                                        }
                                                                                        // Ends the report line begun by printItNoLf.
                                                                                        printIt(outputFile, "", false);
                                                                                } // if unphysical emittance
                                                                        } // bunch loop
                                                                }
                                                        }                
                                                } catch(NoSuchStoreException nsse) {
                                                        // A missing store ends the remaining passes for this
                                                        // state, and the state loop moves on to the next
                                                        // state.
                                                        printIt(" " + nsse);
                                                        break;
                                                } catch(NoSuchCaseException ncse) {
                                                        // A missing case or missing sets are reported on the
                                                        // console, and the next pass continues.
                                                        printIt(" " + ncse);
							ncse.printStackTrace();
                                                } catch(NoSetsForVariableException nsfv) {
                                                        printIt(" " + nsfv);
                                                } catch (RuntimeException rte) {
                                                        // Writes a line end to the file first, so any report
                                                        // line left open by printItNoLf is closed before the
                                                        // exception is logged to the console.
                                                        printIt(outputFile, "", false);
							printIt(" " + rte);
                                                        rte.printStackTrace();
                                                }
                                        }
                                }
                        }
                }
        }
}
