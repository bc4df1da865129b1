package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.NumberFormat;

/** Produces the bunch intensities of a TeV shot, normalized to the DCCT, and
 * the FBI correction factors and satellite intensities.
 *
 */
public class TeVBunchIntensities
{

	/**
	 *  if true uses Proton signals else Pbar
	 */
	public boolean isProton;

	/**
	 *  the store in use
	 */
	private Store myStore;

	/**
	 *  case in which we are looking at the bunch intensities
	 */
	private Case theCase;

	/**
	 *  set at which we are lookig at
	 */
	private int theSet;

	/**
	 *  just a constant
	 */
	private static final int numBunch = 36;

	/**
	 *  bunch intensity normalized with the SBD correction factor
	 */
	private double[] bunchInt = null;

	/**
	 *  ratios of SBD to FBI intesities
	 */
	private double[] fbiRatios = null;

	/**
	 *  satellite intensities from FBI
	 */
	private double[] fbiSatell = null;

	/**
	 *  scalar to normalize SBD to DCCT intensity
	 */
	public double SBDCorrFactor = Double.NaN;

	/** only sets the correction factor to SBD
	 *
	 * @param storeNum
	 */
	public TeVBunchIntensities(int storeNum)
	{
		// This constructor sets no case or set, so theSet stays 0, theCase stays null and isProton
		// stays false. Only SBDCorrFactor is filled; intensity() always returns NaN.
		myStore = new Store(storeNum);
		setSBDCorrFactor();
	}

	/** Computes bunch intensity and correction coefficient
	 *
	 * @param isParticle			if true uses Proton signals else Pbar
	 * @param storeNum      store obviously
	 * @param caseName      case name in the ColliderShot enum
	 * @param aSet          Set of interest
	 */
	public TeVBunchIntensities(boolean isParticle, int storeNum, String caseName, int aSet)
	{
		isProton = isParticle;
		myStore = new Store(storeNum);
		theCase = new Case("ColliderShot", caseName);
		theSet = aSet;
		// Must run before getBunchIntensities(), which returns early while SBDCorrFactor is still
		// NaN.
		setSBDCorrFactor();
		getBunchIntensities();
	}

	/** computes bunch intensity & correction factor
	 *
	 * @param isParticle			if true will use Protons else Pbars
	 * @param storeNum       store - obviously
	 * @param caseNum        in ColliderShot enum
	 * @param aSet            set of intrest for bunch intensities
	 */
	public TeVBunchIntensities(boolean isParticle, String storeNum, int caseNum, int aSet)
	{
		isProton = isParticle;
		myStore = new Store(storeNum);
		theCase = new Case("ColliderShot", caseNum);
		theSet = aSet;
		setSBDCorrFactor();
		getBunchIntensities();
	}

	/** bunch intensities
	 *
	 */
	private void getBunchIntensities()
	{
		// Any early return here leaves bunchInt null, so intensity(), fbiCorrectionFactor() and
		// fbiSatellites() all return NaN.
		if (Double.isNaN(SBDCorrFactor))
			return;

		if (theCase == null)
			return;

		if (!theCase.isDefined)
			return;

		// Get the variable for bunch intensities
		Variable bunchVar = null;
		if (isProton)
			bunchVar = new Variable(theCase, "T:SBDPIS");
		else
			bunchVar = new Variable(theCase, "T:SBDAIS");
		Variable SBDInt = myStore.getValueOfVariable(bunchVar);
		if (SBDInt.isEmpty())
			return;

		// With sets, values are read from set theSet; without, from the single array. The error
		// check is made per set either way.
		boolean hasSets = (SBDInt.numSets() > 0);

		// do correction for bunch intensities
		bunchInt = new double[numBunch];
		for (int jb = 0; jb < numBunch; jb++)
		{
			if (hasSets)
			{
				// Bunches sit at array indices 1 to 36, because index 0 is read as a total in
				// setSBDCorrFactor. Bunch jb therefore maps to jb + 1.
				if (SBDInt.getError(theSet, jb + 1) == null)
				{
					bunchInt[jb] = SBDCorrFactor * SBDInt.getOneValueArrayInSet(theSet, jb + 1);
				} else
					bunchInt[jb] = Double.NaN;
			} else
			{
				if (SBDInt.getError(theSet, jb + 1) == null)
				{
					bunchInt[jb] = SBDCorrFactor * SBDInt.getOneValueArray(jb + 1);
				} else
					bunchInt[jb] = Double.NaN;
			}
		}
	}

	/**
	 *  Computes the SBD correction factor
	 */
	private void setSBDCorrFactor()
	{

		// SBD bunch intensities are normalized via the SBD to
		// IBEAM ratio (DCCT)

		// Get the Flattop case
		Case flatTop = new Case("ColliderShot", "Flattop");
		Variable ibeamVar = new Variable(flatTop, "T:IBEAM");
		Variable ibeam = myStore.getValueOfVariable(ibeamVar);
		if (!ibeam.isEmpty() && !ibeam.hasError())
		{
			double dcct = 0.;
			// Whether IBEAM comes in sets also decides how the SBD totals below are read.
			boolean hasSets = (ibeam.isScalarInSets());
			if (hasSets)
				dcct = ibeam.getOneValueInSets(theSet) * 1000.;
			else
				dcct = ibeam.getVal() * 1000.;
			// After scaling, readings above 9990 switch to T:IBEAMB, which is scaled by 10000
			// instead. A B reading of 1.5 gives 15000.
			if (dcct > 9990.)
			{ // try using B scalar
				ibeamVar = new Variable(flatTop, "T:IBEAMB");
				ibeam = myStore.getValueOfVariable(ibeamVar);
				if (hasSets)
					dcct = ibeam.getOneValueInSets(theSet) * 10000.;
				else
					dcct = ibeam.getVal() * 10000.;
				if (ibeam.isEmpty() || ibeam.hasError())
					return;
			}
			// Outside 1 to 99000, SBDCorrFactor stays NaN and no bunch intensities are produced.
			if ((dcct < 1.) || (dcct > 99000.))
			{
				System.out.println("TeVBunchIntensities: Unrealistic values of total beam current in Flattop!");
				return;
			}

			// compute total beam current in units of one bunch
			double totalSBD = 0.;

			// Pbars first
			Variable SBDPbars = null;
			Variable aisVar = new Variable(flatTop, "T:SBDAIS");
			SBDPbars = myStore.getValueOfVariable(aisVar);
			// Both the Pbar and the proton totals are required. If either is empty or in error,
			// the factor stays NaN.
			if (!SBDPbars.isEmpty() && !SBDPbars.hasError())
			{
				if (hasSets)
					totalSBD += SBDPbars.getOneValueArrayInSet(theSet, 0);
				else
					totalSBD += SBDPbars.getOneValueArray(0);
			} else
				return;

			// Protons next
			Variable pisVar = new Variable(flatTop, "T:SBDPIS");
			Variable SBDProtons = myStore.getValueOfVariable(pisVar);
			if (!SBDProtons.isEmpty() && !SBDProtons.hasError())
			{
				if (hasSets)
					totalSBD += SBDProtons.getOneValueArrayInSet(theSet, 0);
				else
					totalSBD += SBDProtons.getOneValueArray(0);
			} else
				return;

			// Finally compute correction factor
			SBDCorrFactor = dcct / totalSBD;

		}

	}

	/**
	 *
	 *
	 * @param bunchNumber
	 * @return requested bunch Intensity
	 */
	public double intensity(int bunchNumber)
	{
		if (bunchInt == null)
			return Double.NaN;
		// bunchNumber is 0-based, from 0 to 35; values outside that range throw
		// ArrayIndexOutOfBoundsException.
		return bunchInt[bunchNumber];
	}

	/**
	 *
	 *
	 * @param bunchNumber
	 * @return the correction factor in SBD bunch intensity for the requested bunch
	 */
	public double fbiCorrectionFactor(int bunchNumber)
	{
		if (bunchInt == null)
			return Double.NaN;
		// Computed once and cached. If the FBI fetch fails, the array stays null and the fetch is
		// retried on the next call.
		if (fbiRatios == null)
		{
			Variable fbiVar = null;
			if (isProton)
				fbiVar = new Variable(theCase, "C:FBIPNG");
			else
				fbiVar = new Variable(theCase, "C:FBIANG");
			Variable fbi = myStore.getValueOfVariable(fbiVar);
			if (fbi.isEmpty() || fbi.hasError())
				return Double.NaN;

			fbiRatios = new double[numBunch];
			for (int jb = 0; jb < numBunch; jb++)
			{
				// Uses the FBI variable's own set layout, which may differ from the SBD one.
				if (fbi.numSets() > 0)
					fbiRatios[jb] = bunchInt[jb] / fbi.getOneValueArrayInSet(theSet, jb + 1);
				else
					fbiRatios[jb] = bunchInt[jb] / fbi.getOneValueArray(jb + 1);
			}
		}
		if (fbiRatios == null)
			return Double.NaN;
		return fbiRatios[bunchNumber];
	}

	/**
	 *
	 *
	 * @param bunchNumber
	 * @return satellite intensity
	 */
	public double fbiSatellites(int bunchNumber)
	{
		if (bunchInt == null)
			return Double.NaN;
		if (fbiSatell == null)
		{
			Variable narrowVar = null;
			if (isProton)
				narrowVar = new Variable(theCase, "C:FBIPNG");
			else
				narrowVar = new Variable(theCase, "C:FBIANG");
			Variable fbiNarrow = myStore.getValueOfVariable(narrowVar);
			if (fbiNarrow.isEmpty() || fbiNarrow.hasError())
				return Double.NaN;
			Variable wideVar = null;
			if (isProton)
				wideVar = new Variable(theCase, "C:FBIPWG");
			else
				wideVar = new Variable(theCase, "C:FBIAWG");
			Variable fbiWide = myStore.getValueOfVariable(wideVar);
			if (fbiWide.isEmpty() || fbiWide.hasError())
				return Double.NaN;

			fbiSatell = new double[numBunch];
			for (int jb = 0; jb < numBunch; jb++)
			{
				// The narrow signal's set layout is used to read both the narrow and the wide
				// arrays.
				if (fbiNarrow.numSets() > 0)
					fbiSatell[jb] = (fbiWide.getOneValueArrayInSet(theSet, jb + 1) - fbiNarrow.getOneValueArrayInSet(theSet, jb + 1)) / 3.;
				else
					fbiSatell[jb] = (fbiWide.getOneValueArray(jb + 1) - fbiNarrow.getOneValueArray(jb + 1)) / 3.;
			}
		}
		if (fbiSatell == null)
			return Double.NaN;
		return fbiSatell[bunchNumber];
	}

	public static void main(String[] args)
	{
		TeVBunchIntensities intensities = new TeVBunchIntensities(false, 2887, "HEP", 2);
		System.out.println(" SBD Normalization factor = " + intensities.SBDCorrFactor);
		System.out.println("  Bunch Intensity   \t   FBI correction factor  \t Satellite Intensity ");
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		for (int jb = 0; jb < numBunch; jb++)
		{
			System.out.println(" " + nf.format(intensities.intensity(jb)) + " " + nf.format(intensities.fbiCorrectionFactor(jb)) + " " + nf.format(intensities.fbiSatellites(jb)));
		}
		intensities = new TeVBunchIntensities(true, 2887, "Inject Protons", 12);
		System.out.println(" SBD Normalization factor, injecting 12  = " + intensities.SBDCorrFactor);
		System.out.println("  Bunch Intensity   \t   FBI correction factor  \t Satellite Intensity ");
		for (int jb = 0; jb < numBunch; jb++)
		{
			System.out.println(" " + nf.format(intensities.intensity(jb)) + " " + nf.format(intensities.fbiCorrectionFactor(jb)) + " " + nf.format(intensities.fbiSatellites(jb)));
		}
	}

}
