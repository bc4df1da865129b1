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
 * LuminosityPotential produces luminosity potential data for a given store number.   
 */
public class LuminosityPotential
{
	/**
	 * All state is static, so constructing another instance replaces the tuple, columns and fit
	 * for every existing instance.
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
	private static int wTable;					// 1 = Stacks1, 0 = StoreSummary
	
	// Resources needed to calc measured luminosity potential
	private static double transEmitFitParams[] = new double[2];
	private static double longDilution = 0.9;	// 0.9
	private static double longCutOff = 0.35;	// 0.35
	private static double effIntercept = 1.05;  // 1.05
	private static double lumScale = 14.26;
	private static double emitOffset = 18.77;

	/**
	 * 
	  *   @param masterTree		=	tree containing ntuple
	  *   @param tupleName		=	path to ntuple in tree
	  *   @param whichTable      =   0 = storeSummary table, 
 	 *                              <br> 1 = stacks1 table
	 */
	public LuminosityPotential (ITree masterTree, String tupleName, int whichTable)
	{
		af = IAnalysisFactory.create();
		dpsf = af.createDataPointSetFactory(masterTree);
		IFunctionFactory functionFactory = af.createFunctionFactory(masterTree);
	    // Emittance is modelled as a0*s + a1*s*s with no constant term, and the fit below fills a0
	    // and a1.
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
			// Stacks1 columns are fixed positions, not looked up by name, so they depend on that
			// tuple's column order.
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
		}
		
		// Must run last: it reads the tuple and column indices set above.
		doAccumTransEmitFit();
	}
	
	public double getMeasuredPotential (int whichRow)
	{
		localTuple.setRow(whichRow);

  		double lumPotential = 0;
      	// For example, 9000 protons gives 9000/36/250 = 1.0.
      	double protPerBunch = localTuple.getDouble(colProtIntensity)/36./250.;
		double startSize = localTuple.getDouble(colStackSize);
		double amountUnstacked = localTuple.getDouble(colEndStack);
		// NaN when both values are zero, and infinite when only startSize is zero.
		double unStackFraction = amountUnstacked/startSize;
		
		double initLuminosity = localTuple.getDouble(colLuminosity);
		localTuple.getInt(colStoreNumber);
		double pbarLongEmit = 1.01135432705*localTuple.getDouble(colAccInitFreqWidth); // in eVs	
      	double effCoal = coalescingEfficiency(unStackFraction,9,pbarLongEmit,longDilution,
				longCutOff, effIntercept);
      	// A zero, negative or NaN product fails this test, so the result is 0.1.
      	if ((protPerBunch*unStackFraction*effCoal)> 0)
      		lumPotential =initLuminosity/(protPerBunch*unStackFraction*effCoal);
      	else
      		lumPotential = 0.1;  // so it doesn't choke on zero
      	
		// Still needed for a NaN luminosity, because a NaN denominator is already caught above.
		if (Double.isNaN(lumPotential))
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
		// A NaN start stack with a valid stash returns the stash alone; a NaN stash falls back to
		// the stack, which may itself be NaN.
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
	
	public double[][] getModelData (double sLow, double sHigh)
	{
		double fitData[][] = new double[2][100];
		double sDiff = (sHigh - sLow)/100.;
		for (int i=0; i<100; i++)
		{
			// Points sit at bin centres: sLow=0 and sHigh=100 give 0.5, 1.5 ... 99.5.
			fitData[0][i] = sLow + (i+0.5)*sDiff;
			fitData[1][i] = getModelData(fitData[0][i]);
		}
		return fitData;			
	}
	
	/**
	 * With a0=0.1 and a1=0, s=100 gives 14.26*100/(10+18.77), about 49.6.
	 */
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
	 * Equals 1 up to Amax, then falls linearly: with effint 1.05, A=2*Amax gives 0.95, and the
	 * value turns negative beyond 21*Amax.
	 */
	private double bunchCoalEff (double A, double Amax, double effint)
	{
		if (A < Amax)
			return 1.0;
		else
			return (effint - (A*(effint-1.0)/Amax));
	}

	/**
	 * Averages per-transfer efficiency over Mtran transfers, starting from a quarter of Astack;
	 * Mtran 0 returns 0.
	 */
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
		
		// Only the first 25 accepted rows feed the fit, and the tuple cursor is left wherever the
		// loop stopped.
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
				// The mean of H and V is fitted with a fixed 0.25 error, so every point weighs the
				// same in the Chi2 fit.
				dp.coordinate(1).setValue(0.5*(tranHEmit + tranVEmit));
				dp.coordinate(1).setErrorPlus(0.25);
				dp.coordinate(1).setErrorMinus(0.25);
				goodPoint++;
			}
		}
		
		// Run the fit
		IFitter fitter = af.createFitFactory().createFitter("Chi2","minuit");
		IFitResult result = fitter.fit(dataPointSet,fitFunc);
		// Replaces the array with a0 (linear) and a1 (quadratic), in the order getModelData reads
		// them.
		transEmitFitParams = result.fittedParameters();
	}
}
