package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

/**
 * <code>MISBDdata</code> is a representation of the Booster SBD data for a single Store
 *
 */
public class MISBDdata extends SBDdata {

	// To control debug printout
	private static Debug dp = new Debug(0);

	/**
	 * Raw per-set arrays indexed [set][array element]. The loops read sets from 1 upward and never
	 * read row 0.
	 */
	protected double[][] intRes;
	protected double[][] sigRes;
	protected double[][] emitRes;
	/**
	 * Per-bunch results are indexed from 0, while the getT* methods take a bunch number counted
	 * from 1.
	 */
	protected EmittanceData intTRes = new EmittanceData();
	protected EmittanceData sigTRes = new EmittanceData();
	protected EmittanceData emitTRes = new EmittanceData();
	protected EmittanceData longEmit = new EmittanceData();
	protected EmittanceData dpopCalc = new EmittanceData();
	protected String intName;
	protected String sigName;
	protected String emitName;

	/**
	 * Each bunch spans 21 consecutive array elements. On the non-proton path bunch k reads
	 * elements k*21+1 through (k+1)*21, so bunch 1 reads 22 to 42.
	 */
	private static final int ArrayElementsPerBunch = 21;
	/**
	 * Scales each bunch sigma before longitudinal emittance and dp/p are computed, so 100 becomes
	 * 94.
	 */
	private static final double SBD_CAB_ATT = 0.94; // cable & filter attenuation

	/**
	 * Constructor for Store
	 */
	public MISBDdata(int aStore, String aCase, String aCaseOwner, int aDetName, Particle particle) {
		super(aStore, aCase, aCaseOwner, aDetName);
		if (aDetName == 20013)
			setAccelerator(new Accelerator(30009));
		else
			setAccelerator(new Accelerator(30007));
		setParticle(particle);
		// Maps "set_bunch" to the result index on the non-proton path. Sets 1, 4 and 7 fill 0 to
		// 11, sets 2, 5 and 8 fill 12 to 23, and sets 3, 6 and 9 fill 24 to 35. A set above 9 has
		// no entry, and parsing the missing value throws NumberFormatException.
		emitInd.put("1_0", "0");
		emitInd.put("1_1", "1");
		emitInd.put("1_2", "2");
		emitInd.put("1_3", "3");

		emitInd.put("2_0", "12");

		emitInd.put("2_1", "13");
		emitInd.put("2_2", "14");
		emitInd.put("2_3", "15");

		emitInd.put("3_0", "24");
		emitInd.put("3_1", "25");
		emitInd.put("3_2", "26");
		emitInd.put("3_3", "27");

		emitInd.put("4_0", "4");
		emitInd.put("4_1", "5");
		emitInd.put("4_2", "6");
		emitInd.put("4_3", "7");

		emitInd.put("5_0", "16");
		emitInd.put("5_1", "17");
		emitInd.put("5_2", "18");
		emitInd.put("5_3", "19");

		emitInd.put("6_0", "28");
		emitInd.put("6_1", "29");
		emitInd.put("6_2", "30");
		emitInd.put("6_3", "31");

		emitInd.put("7_0", "8");
		emitInd.put("7_1", "9");
		emitInd.put("7_2", "10");
		emitInd.put("7_3", "11");

		emitInd.put("8_0", "20");
		emitInd.put("8_1", "21");
		emitInd.put("8_2", "22");
		emitInd.put("8_3", "23");

		emitInd.put("9_0", "32");
		emitInd.put("9_1", "33");
		emitInd.put("9_2", "34");
		emitInd.put("9_3", "35");

		theDetector.getDetectorName();
		String theBaseName = "";
		if (theDetector.getIntDetector() == 20010) {
			theBaseName = "I:SBD01";
		} else if (theDetector.getIntDetector() == 20011) {
			theBaseName = "I:SBD02";
		} else if (theDetector.getIntDetector() == 20012) {
			theBaseName = "I:SBD03";
		} else if (theDetector.getIntDetector() == 20013) {
			theBaseName = "I:SBD04";
		}
		if (theBaseName != "")
			emitName = theBaseName + "E";
		else if (theDetector.getIntDetector() == 20016) {
			emitName = "I:SBD01X";
			theBaseName = "I:SBD01";
		} else if (theDetector.getIntDetector() == 20017) {
			emitName = "I:SBD02X";
			theBaseName = "I:SBD02";
		} else if (theDetector.getIntDetector() == 20018) {
			emitName = "I:SBD03X";
			theBaseName = "I:SBD03";
		} else if (theDetector.getIntDetector() == 20019) {
			emitName = "I:SBD04X";
			theBaseName = "I:SBD04";
		}
		intName = theBaseName + "I";
		sigName = theBaseName + "S";

		System.out.println("Variable " + intName);

		Variable intVar = new Variable(getCase(), intName);
		Variable sigVar = new Variable(getCase(), sigName);
		Variable emitVar = new Variable(getCase(), emitName);

		intVar.name = intName;
		sigVar.name = sigName;
		emitVar.name = emitName;

		intTRes.setDevice(intName);
		sigTRes.setDevice(sigName);
		emitTRes.setDevice(emitName);

		Variable findVar = getStore().getValueOfVariable(intVar);

		lenArr = findVar.getSizeArray();
		// Sets are numbered from 1, so lenSet is one past the last set and the loops run j from 1
		// to lenSet - 1.
		lenSet = findVar.numSets() + 1;

		if (lenSet <= 0) {
			System.out.println(" No data for Case=" + getCase().name + " Store: " + getStore().getNumber()
					+ " in detector " + theBaseName);
			throw new IllegalArgumentException("No sets to fetch");
		}
		findVar = getStore().getValueOfVariable(intVar);
		intRes = findVar.getValsArrayInSets();
		if (intRes == null) {
			System.out.println("The variable has no data");
			throw new IllegalArgumentException("No data for intensity");
		}
		findVar = getStore().getValueOfVariable(sigVar);
		sigRes = findVar.getValsArrayInSets();
		if (sigRes == null) {
			System.out.println("The variable has no data");
			throw new IllegalArgumentException("No data for sigma");
		}
		findVar = getStore().getValueOfVariable(emitVar);
		emitRes = findVar.getValsArrayInSets();
		if (emitRes == null) {
			System.out.println("The variable Emittance has no data");
			throw new IllegalArgumentException("No data for Emittance");
		}

		boolean multibatch = false;
		System.out.println(" case " + getCase().name + " store " + getStore().getNumber());
		// Only the Inject Protons case from store 6278 on checks T:PXORD. The firewall flag is
		// cleared for this fetch and set again afterwards.
		if (getCase().name.contains("Inject Protons") && getStore().getNumber() >= 6278) {
			// a PXORD value of 18 means a multiple batch injection

			Utilities.setInsideFireWall(false);
			Variable v = VariableHash.getTheVariableData("T:PXORD", getStore(), getCase());
			if (v.getOneValueInSets(1) == 18) {
				multibatch = true;
				// Forces 18 injections. Each reads the odd set 2j - 1, so sets 1 to 35 must exist.
				lenSet = 19;
			}
			Utilities.setInsideFireWall(true);

		}

		// These sums are reset for every bunch, or for every set on the single-batch path, before
		// use.
		double sumE = 0; // emittance sum
		double sumI = 0;
		double sumS = 0;
		double sumEw = 0;
		double sumIw = 0;
		double nEw = 0;

		for (int j = 1; j < lenSet; j++) {
			if (!getParticle().isProton()) {
				for (int k = 0; k < 4; k++) { // four bunches per injection
					int startL = k * ArrayElementsPerBunch + 1;
					int endL = ((k + 1) * ArrayElementsPerBunch) + 1;
					if (endL > lenArr)
						endL = lenArr;
					sumE = 0.0;
					sumI = 0.0;
					sumS = 0.0;
					sumEw = 0.0;
					sumIw = 0.0;
					nEw = 0;
					int i = startL;
					while (i < endL) {
						dp.pln(3, " emitRes[" + j + "][" + i + "] = " + emitRes[j][i] + "; intRes[" + j + "]["
								+ i + "] = " + intRes[j][i] + "; sigRes[" + j + "][" + i + "] = " + sigRes[j][i]);
						// The plain sums keep only positive, non-NaN values. The weighted sum
						// instead takes emittances above 0.001 with any non-NaN intensity,
						// negative ones included.
						if (!Double.isNaN(emitRes[j][i]) && (emitRes[j][i] > 0)) {
							sumE += emitRes[j][i];
						}
						if (!Double.isNaN(intRes[j][i]) && (intRes[j][i] > 0)) {
							sumI += intRes[j][i];
						}
						if (!Double.isNaN(emitRes[j][i]) && !Double.isNaN(intRes[j][i]) && (emitRes[j][i] > .001)) {
							nEw += 1.0;
							sumEw += emitRes[j][i] * intRes[j][i];
							sumIw += intRes[j][i];
						}
						// keep the largest sigma of the bunch
						if (!(sumS > sigRes[j][i]))
							sumS = sigRes[j][i];
						i++;
					}
					// This yields nEw times the intensity-weighted mean: samples (e=2, I=1) and
					// (e=4, I=3) give 14 / (4 / 2) = 7. With no positive intensity sum, the raw
					// product sum is stored.
					if (sumIw > 0)
						sumEw = sumEw / (sumIw / nEw);
					String emKey = Integer.toString(j) + "_" + Integer.toString(k);
					int aTevInd = Integer.parseInt(emitInd.get(emKey));
					dp.pln(3, "aTevInd=" + aTevInd + "; sumE, sumI, sumS=" + sumE + ", " + sumI + ", " + sumS);
					emitTRes.setIndex(aTevInd, sumEw);
					intTRes.setIndex(aTevInd, sumI);
					sigTRes.setIndex(aTevInd, sumS);
				}
			} else { // protons
				sumE = 0.0;
				sumI = 0.0;
				sumS = 0.0;
				sumEw = 0.0;
				sumIw = 0.0;
				nEw = 0;
				if (multibatch) { // multibatch protons
					for (int k = 0; k < 2; k++) { // two bunches per injection
													// for bbb batches
						int startL = k * ArrayElementsPerBunch + 35;
						int endL = ((k + 1) * ArrayElementsPerBunch) + 35;
						if (endL > lenArr)
							endL = lenArr;
						sumE = 0.0;
						sumI = 0.0;
						sumS = 0.0;
						sumEw = 0.0;
						sumIw = 0.0;
						nEw = 0;
						int i = startL;
						while (i < endL) {
							// Only odd sets are read, so j = 1 reads set 1 and j = 18 reads set
							// 35.
							int jset = j * 2 - 1;
							dp.pln(3, " emitRes[" + jset + "][" + i + "] = " + emitRes[jset][i] + "; intRes["
									+ jset + "][" + i + "] = " + intRes[jset][i] + "; sigRes[" + jset + "][" + i + "] = "
									+ sigRes[jset][i]);
							if (!Double.isNaN(emitRes[jset][i]) && (emitRes[jset][i] > 0)) {
								sumE += emitRes[jset][i];
							}
							if (!Double.isNaN(intRes[jset][i]) && (intRes[jset][i] > 0)) {
								sumI += intRes[jset][i];
							}
							// keep the largest sigma of the bunch
							if (!(sumS > sigRes[jset][i]))
								sumS = sigRes[jset][i];
							if (!Double.isNaN(emitRes[jset][i]) && !Double.isNaN(intRes[jset][i])
									&& (emitRes[jset][i] > .001)) {
								nEw += 1.0;
								sumEw += emitRes[jset][i] * intRes[jset][i];
								sumIw += intRes[jset][i];
							}

							i++;
						}
						if (sumIw > 0)
							sumEw = sumEw / (sumIw / nEw);
						// Each injection gives two results, so j = 1 fills 0 and 1 and j = 18
						// fills 34 and 35.
						int aTevInd = 2 * (j - 1) + k; // split the injection
														// into 2 bunches

						dp.pln(3, "aTevInd=" + aTevInd + "; sumE, sumI, sumS=" + sumE + ", " + sumI + ", "
								+ sumS);
						emitTRes.setIndex(aTevInd, sumEw);
						intTRes.setIndex(aTevInd, sumI);
						sigTRes.setIndex(aTevInd, sumS);
					}
				} else { // single-batch protons for historical cases
					// The whole array becomes one result per set, and intensity here also sums
					// negative values.
					for (int i = 0; i <= lenArr; i++) { // sum over all bunches
						if (!Double.isNaN(emitRes[j][i]) && (emitRes[j][i] > 0)) {
							sumE += emitRes[j][i];
						}
						if (!Double.isNaN(intRes[j][i])) {
							sumI += intRes[j][i];
						}
						if (!(sumS > sigRes[j][i]))
							sumS = sigRes[j][i];
						if (!Double.isNaN(emitRes[j][i]) && !Double.isNaN(intRes[j][i])
								&& (emitRes[j][i] > .001)) {
							nEw += 1.0;
							sumEw += emitRes[j][i] * intRes[j][i];
							sumIw += intRes[j][i];
						}
					}
					if (sumIw > 0)
						sumEw = sumEw / (sumIw / nEw);
				}
				emitTRes.setIndex(j - 1, sumEw);
				intTRes.setIndex(j - 1, sumI);
				sigTRes.setIndex(j - 1, sumS);
			}
		}
		// This must run after sigTRes is filled, because it reads those sigmas.
		computeLEmit(); // Calculate longitudinal emittance from rms separator
						// results
	}

	/**
	 * Compute Longitudinal emittance and dp/p
	 */
	public void computeLEmit() {
		double corFact = SBD_CAB_ATT;
		// MI longitudinal emittance calculation

		double slipFact = Constants.getDefaultMISlipFactor(); // slip factor
		// Energy is scaled by 1e9 here, and the dp/p formula undoes that with E * 1e-9.
		double E = (Constants.getDefaultMiKE() + Constants.getProtonMass()) * 1e9; // kinetic
		// energy
		// +
		// proton
		// mass
		// times
		// 1e9
		double freq = Constants.getDefaultMIRevFreq(); // revolution frequency
		int harm = Constants.getMIHarmonic(); // harmonic number
		double volt = Constants.getDefaultMIVoltage(); // RF voltage

		// Constants
		double f1 = Math.sqrt(volt * E / (2 * Math.PI * harm * slipFact));
		double f2 = 118.4352528130723 * freq * harm;
		double sigT;

		// The Longitudinal Emittance is calculated by the sigma pico sec
		// and is based on the average momentum of the beam, the RF frequency
		// and voltage.
		for (int i = 0; i < Constants.getDefaultNumBunches(); i++) {
			// Only bunches with a valid sigma get results; the other entries of longEmit and
			// dpopCalc are left as they were.
			if (sigTRes.isValid(i)) {
				sigT = sigTRes.index(i) * corFact; // get index from previous
													// results (from SBD
													// results)
				longEmit.setIndex(i, f2 * 1e-18 * sigT * sigT * f1); // longitudinal
				// emittance
				// in eV sec
				dpopCalc.setIndex(i,
						longEmit.index(i) * 10000 / (sigT * 6.0 * Math.PI * E * 1e-9)); // Long.emittance
				// to
				// sig_dp/p
				// ratio
				// * 10000
			}
		}
		// The device labels are set even when no bunch had a valid sigma.
		longEmit.setDevice(sigTRes.getDevice() + " calculation ");
		dpopCalc.setDevice(sigTRes.getDevice() + " calculation ");
	}

	/**
	 * Get all of the Intensity data: NSets * ArrayLength
	 * 
	 * @return double array of the Intensity data
	 */
	public double[][] getRInt() {
		// Returns the held array itself, so changes made by the caller show in this object.
		return intRes;
	}

	/**
	 * Get the Emittance Data for the complete Injection: NSets * ArrayLength
	 * 
	 * @return double array of the Emittance data
	 */
	public double[][] getREmit() {
		return emitRes;
	}

	/**
	 * Get the Sigma data: NSets * ArrayLength
	 * 
	 * @return double array of the Sigma data
	 */
	public double[][] getRSig() {
		return sigRes;
	}

	/**
	 * Get the size of each Array in each 'Set'
	 * 
	 * @return int represents the length of each array
	 */
	@Override
	public int getArrayLength() {
		return lenArr;
	}

	/**
	 * Get the number of 'Sets' in the data
	 * 
	 * @return int represents number of 'Sets' in the data
	 */
	@Override
	public int getNSets() {
		// This is numSets() + 1 from the data, or 19 after a multibatch injection.
		return lenSet;
	}

	/**
	 * Get summed Intensity data as a function of Bunch
	 * 
	 * @return BunchData the Intensity data for diagnostic device
	 */
	public BunchData getInt() {
		return intTRes;
	}

	/**
	 * Get average Sigma as a function of Bunch
	 * 
	 * @return BunchData the Sigma for diagnostic device
	 */
	public BunchData getSig() {
		return sigTRes;
	}

	/**
	 * Get average Emittance as a function of Bunch
	 * 
	 * @return BunchData the Emittance for diagnostic device
	 */
	public BunchData getEmit() {
		return emitTRes;
	}

	/**
	 * Get average Emittance for a single Bunch
	 * 
	 * @return double the Emittance for diagnostic device in the bunch
	 */
	public double getTEmit(int bunch) {
		// The bunch is counted from 1, so bunch 1 reads index 0.
		return emitTRes.index(bunch - 1);
	}

	/**
	 * Get the summed Intensity for a single Bunch
	 * 
	 * @return double the Intensity for diagnostic device in the bunch
	 */
	public double getTInt(int bunch) {
		return intTRes.index(bunch - 1);
	}

	/**
	 * Get the Sigma for a single Bunch
	 * 
	 * @return double the Sigma for diagnostic device in the bunch
	 */
	public double getTSig(int bunch) {
		return sigTRes.index(bunch - 1);
	}

	/**
	 * Get the Longitudinal Emittance as a function of Bunch
	 * 
	 * @return BunchData the Longitudinal Emittance for diagnostic device
	 */
	public BunchData getLongEmit() {
		return longEmit;
	}

	/**
	 * Get the calculated dp/p as a function of Bunch
	 * 
	 * @return BunchData the calculated dp/p
	 */
	public BunchData getDpopCalc() {
		return dpopCalc;
	}

	/** MISBDdata test code */
	public static void main(String[] args) {
		// Test driver that fetches store 7980 from outside the firewall with detector 20013.
		Utilities.setInsideFireWall(false);
		int store = 7980;
		String cs = "Inject Protons";

		Particle p = new Particle(Particle.PROTON);
		System.out.println("MISDBData: Store " + store + ", Case '" + cs + "', Particle: " + p);

		MISBDdata MI = new MISBDdata(store, cs, "ColliderShot", 20013, p);
		dump("SBD 04", MI);
	}

	// Test dump method
	private static void dump(String s, MISBDdata mi) {
		BunchData rms = mi.getSig();
		System.out.println(s + ", RMS data:\n" + rms + "\n");
		BunchData res = mi.getInt();
		System.out.println(s + ", TeV intensity data:\n" + res + "\n");
		BunchData emArr = mi.getEmit();
		System.out.println(s + ", Emittance data \n" + emArr + "\n");
		BunchData longArr = mi.getLongEmit();
		System.out.println(s + ", Longitudinal Emittance data \n" + longArr + "\n");
		BunchData dpopres = mi.getDpopCalc();
		System.out.println(s + ", Calculated dp/p data\n" + dpopres + "\n");
	}

}
