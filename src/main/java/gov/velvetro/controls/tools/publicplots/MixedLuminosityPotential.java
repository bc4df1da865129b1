package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;
import hep.aida.ITree;
import hep.aida.ITuple;

/**
 * MixedLuminosityPotential produces luminosity potential data for a given store number.
 */
public class MixedLuminosityPotential
{
	/**
	 * All state is static and shared by every instance; each constructor call resets it.
	 */
	private static ITuple localTuple = null;
	private static IAnalysisFactory af = null;
	private static IDataPointSetFactory dpsf = null;
	private static IFunction fitFunc = null;	// function to fit beam emittance
	private static int colStoreNumber;
	private static int colLuminosity;
	private static int colStackSize;
	private static int colProtIntensity;
	private static int colEndStack;
	private static int colAccInitFreqWidth;
	private static int colPbarHEmit;
	private static int colPbarVEmit;
	private static int colStartStash = -1;		// These two don't apply unless wTable Not Equal 0
	private static int colAmountUnstashed = -1;
	/**
	 * Set only for Stacks1; with StoreSummary it stays -1.
	 */
	private static int colRecLongEmit = -1;
	private static int wTable;					// 1 = Stacks1, 0 = StoreSummary
	
	// Resources needed to calc measured luminosity potential
	private static int nRecTransfers=3;
	private static int nAccTransfers;
	private static double transEmitFitParams[] = new double[2];
	private static double longDilution = 0.9;	// 0.9
	private static double longCutOff = 0.35;	// 0.35
	private static double effIntercept = 1.05;  // 1.05
	private static double lumScale = 7.13;
	private static double emitOffset = 18.77;

	/**
	 * 
	  *   @param masterTree		=	tree containing ntuple
	  *   @param tupleName		=	path to ntuple in tree
	  *   @param whichTable      =   0 = storeSummary table, 
 	 *                              <br> 1 = stacks1 table
	 */
	public MixedLuminosityPotential (ITree masterTree, String tupleName, int whichTable)
	{
		af = IAnalysisFactory.create();
		dpsf = af.createDataPointSetFactory(masterTree);
		IFunctionFactory functionFactory = af.createFunctionFactory(masterTree);
	    fitFunc = functionFactory.createFunctionFromScript("initial values", 1, "a0*x[0]+a1*x[0]*x[0]", "a0,a1", 
	    	"transverse emittance");
	    wTable = whichTable;

		localTuple = (ITuple) masterTree.find(tupleName); // storeSummary or Stacks1

		if (whichTable == 0)
		{  // Storesummary
			colStoreNumber = localTuple.findColumn("Store__Number");
			colStackSize = localTuple.findColumn("start_stack");
			colLuminosity = localTuple.findColumn("average_initial_luminosity"); 
			colProtIntensity = localTuple.findColumn("protons_at_Remove_Halo");
			colEndStack = localTuple.findColumn("amount_unstacked_-1E10");
			colAccInitFreqWidth = localTuple.findColumn("Accumulator_start_freq_width");
			colPbarHEmit = localTuple.findColumn("pbar_H_Acc_core_emitt_pi-mm-mrad");
			colPbarVEmit = localTuple.findColumn("pbar_V_Acc_core_emitt__pi-mm-mrad");
		}
		else if (whichTable == 1 )
		{ // Stacks1
			colStoreNumber = 0;
			colStackSize = 33;
			colLuminosity = 12;
			colProtIntensity = 57;
			colEndStack = 35;
			colAccInitFreqWidth = 129;
			colPbarHEmit = 62;
			colPbarVEmit = 79;
			colStartStash = 30;
			colAmountUnstashed = 32;
			colRecLongEmit = 128;	
		}
		
		doAccumTransEmitFit();
		// Uses the transfer count in effect at construction; later calls that pass nRTransfers do
		// not update this value.
		nAccTransfers = 9 - nRecTransfers;
	}
		
	/** Get measured luminosity potential for a (user-specified) number of recycler-to-accumulator transfers.
	 * 	
	 * @param whichRow		Row of data in storesummary or stacks1
	 * @param nRTransfers   Number of recycler to accumulator transfers
	 * 
	 */
	public double getMeasuredPotential (int whichRow, int nRTransfers)
	{
		// The count is stored statically, so it persists for later single-argument calls and for
		// other instances.
		nRecTransfers = nRTransfers;
		return getMeasuredPotential(whichRow);
	}

	public double getMeasuredPotential (int whichRow)
	{
		localTuple.setRow(whichRow);

  		double lumPotential = 0;
      	double protPerBunch = localTuple.getDouble(colProtIntensity)/36./250.;
		double startSize = localTuple.getDouble(colStackSize);
		double amountUnstacked = localTuple.getDouble(colEndStack);
		double unStackFraction = amountUnstacked/startSize;
		double startStash = 0;
		double amountUnstashed = 0;
		// With StoreSummary these defaults keep amountUnstashed at 0, so the result there is
		// always 0.1.
		double unStashFraction = 1;
		double recyclerLongEmit = 0;
		
		if (wTable == 1)
		{
			startStash = localTuple.getDouble(colStartStash);
			amountUnstashed = localTuple.getDouble(colAmountUnstashed);
			unStashFraction = amountUnstashed/startStash;
			recyclerLongEmit = localTuple.getDouble(colRecLongEmit);
			recyclerLongEmit = 8*nRecTransfers;
		}
		
		double initLuminosity = localTuple.getDouble(colLuminosity);
		localTuple.getInt(colStoreNumber);
		double pbarLongEmit = 1.01135432705*localTuple.getDouble(colAccInitFreqWidth); // in eVs	
      	double effCoal = coalescingEfficiency(unStackFraction,9,pbarLongEmit,longDilution,
				longCutOff, effIntercept);
      	double recEffCoal = 0.;
      	// With more than 5 unstashed, the recycler share uses a fixed 0.92, and the accumulator is
      	// split over the remaining 9-n transfers. nRTransfers of 9 makes that efficiency 0, and
      	// above 9 coalescingEfficiency throws.
      	if ((wTable == 1) && (amountUnstashed > 5.0))
      	{
	      	recEffCoal = 0.92;
	      	effCoal = coalescingEfficiency(unStackFraction,9-nRecTransfers,pbarLongEmit,longDilution,
					longCutOff, effIntercept);
      	}
      	// The cast comes before the division: 3 transfers give fRec 1/3 and fAcc 2/3.
      	double fRec = (double) nRecTransfers/9.0;
      	double fAcc = (1. - fRec);
 
      	if (amountUnstashed > 1.)
      	{
      		// With fRec 1/3, unStashFraction 0.9 and recEffCoal 0.92, the recycler term adds about
      		// 0.276 to the denominator factor.
      		if (amountUnstacked > 1.)
      			lumPotential =initLuminosity/(protPerBunch*(fAcc*unStackFraction*effCoal+fRec*unStashFraction*recEffCoal));
      		else // Only rec present
      			lumPotential =initLuminosity/(protPerBunch*(fRec*unStashFraction*recEffCoal));
      	}
      	else
      		lumPotential = 0.1;  // so it doesn't choke on zero
      	
		// Catches 0/0, NaN table values and the infinity from a zero denominator.
		if (Double.isNaN(lumPotential) || Double.isInfinite(lumPotential))
			lumPotential = 0.1;
		
		return lumPotential;
	}
	
	public double getStackSize (int whichRow)
	{
		/* If it is not stacks1 table then there was no stash in the first place 
		 * and we don't need to do anything at all. If we do have a stash from Stacks1
		 * we want to add that amount to the startstack to get the total so we get the
		 * right conversion factor.
		 */
		localTuple.setRow(whichRow);
		if (wTable == 0)
			return localTuple.getDouble(colStackSize);
		else if (!(Double.isNaN(localTuple.getDouble(colStartStash)))
				&& !(Double.isNaN(localTuple.getDouble(colStackSize))))
				return (localTuple.getDouble(colStackSize) + localTuple.getDouble(colStartStash));
		else if (!(Double.isNaN(localTuple.getDouble(colStartStash))) )
				return localTuple.getDouble(colStartStash);
		else
				return localTuple.getDouble(colStackSize);
 	}

	/**
	 * Element 0 is the start stack and element 1 the stash. The stash is 0 for StoreSummary or
	 * when its column is NaN.
	 */
	public double[] getPbarSize (int whichRow)
	{
		localTuple.setRow(whichRow);
		double[] pbars = new double[2];
		pbars[0] = localTuple.getDouble(colStackSize);
		pbars[1] = 0;
		if (wTable == 1)
		{
			if (!(Double.isNaN(localTuple.getDouble(colStartStash))))
					pbars[1] = localTuple.getDouble(colStartStash);
		}
		return pbars;
 	}
	
	public double[][] getModelData (double sLow, double sHigh)
	{
		double fitData[][] = new double[2][100];
		double[] stackMix = new double[2];
		double sDiff = (sHigh - sLow)/100.;
		for (int i=0; i<100; i++)
		{
			fitData[0][i] = sLow + (i+0.5)*sDiff;
			// Each model point is split 70/30: a total of 100 becomes 70 in the accumulator and 30
			// in the recycler.
			stackMix[0] = 0.7 * fitData[0][i];
			stackMix[1] = 0.3 * fitData[0][i];
			fitData[1][i] = getModelData(stackMix);
		}
		return fitData;			
	}

	public double getModelData(double sSize)
	{
		// If units are bpt, scale and offset might change
		double lumPotential = lumScale*sSize/(transEmitFitParams[0]*sSize + 
				transEmitFitParams[1]*sSize*sSize + emitOffset);
		
		if (Double.isNaN(lumPotential))
			lumPotential = 0.1;
		
		return lumPotential;
	}

	/**
	 * The accumulator part follows the single-stack model, and the recycler part is linear: 30
	 * gives 7.13*30/5.5, about 38.9.
	 */
	public double getModelData(double[] sSize)
	{
		// If units are bpt, scale and offset might change
		double lumAccPotential = lumScale*sSize[0]/(transEmitFitParams[0]*sSize[0] + 
				transEmitFitParams[1]*sSize[0]*sSize[0] + emitOffset);
		
		// A NaN in either part makes the sum NaN, which then becomes 0.1.
		double lumRecPotential = lumScale*sSize[1]/5.5;
		double lumPotential = lumAccPotential + lumRecPotential;
		if (Double.isNaN(lumPotential))
			lumPotential = 0.1;
		
		return lumPotential;
	}

	private double bunchCoalEff (double A, double Amax, double effint)
	{
		if (A < Amax)
			return 1.0;
		else
			return (effint - (A*(effint-1.0)/Amax));
	}

	private double coalescingEfficiency (double xe, int Mtran, double Astack, double dilution, 
			double Amax, double effint)
	{	
		double[] aVec = new double[Mtran+1];
		aVec[0] = Astack / 4.0;
		double coalEff = 0.0;

		for (int i = 0; i<Mtran; i++)
		{
			double delAi = ( xe / Mtran) * ( aVec[i] / (1.0 - ( i * xe / Mtran)));
			aVec[i+1] = aVec[i] - delAi * (1.0 - dilution);
			coalEff += bunchCoalEff(delAi,Amax,effint)/Mtran;
		}
		return (coalEff);
	}
	
	private void doAccumTransEmitFit()
	{
		// Create the data points for the transverse emittance fit 
		String title = "Transverse Emittance vs Stack Size";
		IDataPointSet dataPointSet = dpsf.create(title,title,2);
		
		// Loop over store rows
		int goodPoint=0;
		
		for ( localTuple.start(); ((localTuple.next()) && (goodPoint<25)) ;) 
		{
			double stackSize = localTuple.getDouble(colStackSize);
			double tranHEmit = localTuple.getDouble(colPbarHEmit);
			double tranVEmit = localTuple.getDouble(colPbarVEmit);	
			
			if ( !( (Double.isNaN(stackSize)) || (Double.isNaN(tranHEmit)) || (Double.isNaN(tranVEmit))) &&
					(tranHEmit < 40.) && (tranHEmit > 0.) && (tranVEmit < 40.) && (tranVEmit > 0.)    )
			{
				// Skip missing values and out-of-range emittances
				dataPointSet.addPoint();
				IDataPoint dp = dataPointSet.point(goodPoint);
				dp.coordinate(0).setValue(stackSize);
				dp.coordinate(1).setValue(0.5*(tranHEmit + tranVEmit));
				dp.coordinate(1).setErrorPlus(0.25);
				dp.coordinate(1).setErrorMinus(0.25);
				goodPoint++;
			}
		}
		
		// Run the fit
		IFitter fitter = af.createFitFactory().createFitter("Chi2","minuit");
		IFitResult result = fitter.fit(dataPointSet,fitFunc);
		transEmitFitParams = result.fittedParameters();
	}
}
