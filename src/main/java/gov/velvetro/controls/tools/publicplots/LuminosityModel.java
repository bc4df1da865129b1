/*
 * Estimates a store's luminosity from rows of an AIDA tuple. The constructor resolves the tuple's
 * column indices, by name for layout 0 or fixed for layout 1. It then fits averaged antiproton
 * transverse emittance against stack size with a0*x + a1*x*x, using chi-square and minuit.
 * getModelLuminosity combines a row's intensities with emittance from those fit parameters. All
 * state is static, so each new instance replaces the tuple, columns and fit for every existing
 * instance. Each row accessor moves the shared tuple cursor with setRow.
 */
package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.ITree;
import hep.aida.ITuple;

public class LuminosityModel
{

  private static ITuple localTuple;
  private static IAnalysisFactory analysisFactory;
  private static IDataPointSetFactory dpsf;
  private static IFunction fitFunc;

  private static int colStoreNumber;
  private static int colLuminosity;
  private static int colStackSize;
  private static int colProtIntensity;
  private static int colEndStack;
  private static int colAccInitFreqWidth;
  private static int colPbarHEmit;
  private static int colPbarVEmit;
  /**
   * Stay -1 for layout 0, where these columns are not looked up; they are read only when wTable is
   * 1.
   */
  private static int colStartStash = -1;
  private static int colAmountUnstashed = -1;
  private static int colRecLongEmit = -1;
  private static int wTable; // specifies which table layout is used for fit
  // 0 looks columns up by name, 1 uses fixed column indices
  private static int nRecTransfers = 3; //initial guess
  private static int nAccTransfers;
  private static double[] transEmitFitParams = new double[2];

  /**
   * LuminosityModel Constructor passes the tree, pulls in the tuple, sets the
   * variables, pulls in parameters and does a fit.
   */
  public LuminosityModel(ITree masterTree, String tupleName, int whichTable)
  {
    analysisFactory = IAnalysisFactory.create();
    dpsf = analysisFactory.createDataPointSetFactory(masterTree);
    // One input variable and two parameters with no constant term, so the fitted emittance is zero
    // at zero stack size.
    fitFunc = analysisFactory.createFunctionFactory(masterTree).
        createFunctionFromScript("initial values", 1,
        "a0*x[0]+a1*x[0]*x[0]", "a0,a1", "transverse emittance");
    wTable = whichTable;

    localTuple = (ITuple) masterTree.find(tupleName);

    if (whichTable == 0) {
      colStoreNumber = localTuple.findColumn("Store__Number");
      colStackSize = localTuple.findColumn("start_stack");
      colLuminosity = localTuple.findColumn("average_initial_luminosity");
      colProtIntensity = localTuple.findColumn("protons_at_Remove_Halo");
      colEndStack = localTuple.findColumn(
          "amount_unstacked_-1E10");
      colAccInitFreqWidth = localTuple.findColumn(
          "Accumulator_start_freq_width");
      colPbarHEmit = localTuple.findColumn(
          "pbar_H_Acc_core_emitt_pi-mm-mrad");
      colPbarVEmit = localTuple.findColumn(
          "pbar_V_Acc_core_emitt__pi-mm-mrad");
    }
    else if (whichTable == 1) {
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
    nAccTransfers = 9 - nRecTransfers; //nine transfers in total

  }

  public double getModelLuminosity(int whichRow, int nRTransfers)
  {
    nRecTransfers = nRTransfers;
    return getModelLuminosity(whichRow);
  }

  /**
   * Protons per bunch are the intensity column / 36 * 1e9, and antiprotons are unstacked * 1e10 /
   * 36 * 0.76. Above 5 unstashed, unstashed * 1e9 / 36 * 0.76 is added and 3 of 9 transfers count
   * as recycler. For example, with accEmit 8 that gives pbarEmit = 11/3 + (2/3)*15 ≈ 13.67;
   * otherwise pbarEmit = accEmit + 7.
   */
  public double getModelLuminosity(int whichRow)
  {
    localTuple.setRow(whichRow);
    double lumPotential = 0.0D;
    double protPerBunch = localTuple.getDouble(colProtIntensity) / 36.0 * 1.E9;
    double startSize = localTuple.getDouble(colStackSize);
    double amountUnstacked = localTuple.getDouble(colEndStack);
    double startStash = 0.0;
    double amountUnstashed = 0.0;
    double recyclerLongEmit = 0.0;

    if (wTable == 1) {
      startStash = localTuple.getDouble(colStartStash);
      amountUnstashed = localTuple.getDouble(colAmountUnstashed);
    }
    // transverse emittance of the accumulator stack from the fit
    double accEmit = transEmitFitParams[0] * startSize +
        transEmitFitParams[1] * startSize * startSize;

    // for now a flat recycler emittance of 5
    double recEmit = 5.0;
    if (amountUnstashed > 5.0)
      nRecTransfers = 3;
    else
      nRecTransfers = 0;
    double fRec = nRecTransfers / 9.0;
    double fAcc = 1.0 - fRec;
    double pbarEmit = fRec * (recEmit + 6) + fAcc * (accEmit + 7);
    double pbarPerBunch =
        amountUnstacked * 1.E+10 / 36.0 * .76;
    if (amountUnstashed > 5.0)
      pbarPerBunch +=
          amountUnstashed * 1.E+9 / 36.0 * .76;
    // Prints store number, protons per bunch, antiprotons per bunch and emittance for each
    // evaluated row.
    System.out.println(localTuple.getInt(colStoreNumber) +
        " " + protPerBunch + " " + pbarPerBunch + " " + pbarEmit);
    double pi = 3.14159;
    lumPotential = 2.0585507246376814e-18 *
        protPerBunch * pbarPerBunch * (20. + pbarEmit) / (20. * pbarEmit) /
        4.0 / pi / 2.0;

    // A NaN from any empty column becomes 0.10 so the point still plots.
    if (! (Double.isNaN(lumPotential))) return
        lumPotential;
    else
      return 0.10; // reset NaNs to arbitrary small number to allow display
  }

  /**
   * Layout 0 gives the stack column alone; layout 1 adds the stash column unless it is NaN.
   */
  public double getStackSize(int whichRow)
  {
    localTuple.setRow(whichRow);

    if (wTable == 0)
      return localTuple.getDouble(colStackSize);
    else
    if (! (Double.isNaN(localTuple.getDouble(colStartStash))))
      return
          localTuple.getDouble(colStackSize) +
          localTuple.getDouble(colStartStash);
    else
      return
          localTuple.getDouble(colStackSize);
  }

  /**
   * Returns {stack size, stash size}; the stash is 0 for layout 0 or when its column is NaN.
   */
  public double[] getPbarSize(int whichRow)
  {
    localTuple.setRow(whichRow);
    double[] pbars = new double[2];

    pbars[0] =
        localTuple.getDouble(colStackSize);
    pbars[1] = 0.0;

    if (wTable == 1) {
      if (! (Double.isNaN(localTuple.getDouble(colStartStash)))) {
        pbars[1] = localTuple.getDouble(colStartStash);
      }
    }

    return pbars;
  }

  /**
   * Reads the tuple from its start and keeps at most 25 rows whose stack size and both emittances
   * are not NaN and whose emittances lie strictly between 0 and 40. Each kept point is the stack
   * size against the mean of H and V, with ±0.25 errors.
   */
  private void doAccumTransEmitFit()
  {
    String title = "Transverse Emittance vs Stack Size";
    IDataPointSet dataPointSet = dpsf.create(title, title, 2);

    int goodPoint = 0;
    localTuple.start();
    while (localTuple.next() && goodPoint < 25) {
      double stackSize = localTuple.getDouble(colStackSize);
      double tranHEmit = localTuple.getDouble(colPbarHEmit);
      double tranVEmit = localTuple.getDouble(colPbarVEmit);

      if (! (Double.isNaN(stackSize)) && ! (Double.isNaN(tranHEmit)) &&
          ! (Double.isNaN(tranVEmit)) && tranHEmit < 40 && tranHEmit > 0 &&
          tranVEmit < 40 &&
          tranVEmit > 0) {
        dataPointSet.addPoint();
        // goodPoint counts only accepted rows, so it matches the index of the point just added.
        IDataPoint dp = dataPointSet.point(goodPoint);
        dp.coordinate(0).setValue(stackSize);
        dp.coordinate(1).setValue(0.5 * (tranHEmit + tranVEmit));
        dp.coordinate(1).setErrorPlus(0.25);
        dp.coordinate(1).setErrorMinus(0.25);
        goodPoint++;
      }
    }

    IFitter fitter = analysisFactory.createFitFactory().createFitter("Chi2",
        "minuit");
    IFitResult result = fitter.fit(dataPointSet, fitFunc);
    // Parameter order follows the "a0,a1" script list, giving index 0 as the linear and index 1 as
    // the quadratic coefficient.
    transEmitFitParams = result.fittedParameters();
  }

};
