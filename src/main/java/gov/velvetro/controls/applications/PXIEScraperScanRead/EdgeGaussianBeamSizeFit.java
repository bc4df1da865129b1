/*
 * Fits scraper-scan current against position with an error-function edge: current equals Ib times
 * a Gaussian cumulative fraction of width sigmab centred at xc, plus a fixed offset. The
 * constructor or setInputParameters stores start values and freeze flags, and initialize rebuilds
 * the fraction helper and gives each unfrozen parameter a slot in the optimizer's vector. fit
 * subtracts the offset from the data and runs an Apache Commons Math simplex search over those
 * slots, with FitFunction returning the sum of squared residuals. It then writes the best values
 * back and stores the RMS residual, which calculate, getOutputParameters and getRMS report
 * afterwards.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.MultiDirectionalSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.apache.commons.math3.special.Erf;

class EdgeGaussianBeamSizeFit implements BeamSizeFit {

  /**
   * Codes accepted by setOptimizeType; any other value falls back to 0, the Nelder-Mead simplex.
   */
  public static int NelderMeadSimplexType = 0;

  public static int MultiDirectionalSimplexType = 1;

  // input parameters

  String labelBeamCurrentOffset = "Beam Current Offset";

  String unitBeamCurrentOffset = "mA";

  /**
   * Subtracted from the data before fitting and added back in calculate; it is not part of the
   * optimizer's parameter vector.
   */
  double beamCurrentOffset = 0.;

  boolean fitableBeamCurrentOffset = false;

  boolean freezeBeamCurrentOffset = true;

  String labelDirectionScale = "Directional Scale Factor";

  String unitDirectionScale = "";

  /**
   * Sign of the edge: -1 makes the fraction fall from 1 to 0 as position passes xc, and +1 makes
   * it rise from 0 to 1.
   */
  double directionScale = -1.;

  boolean fitableDirectionScale = false;

  boolean freezeDirectionScale = true;

  /**
   * Current model values; initialize and fit reset them from the matching Start fields, and fit
   * then overwrites the unfrozen ones with its result.
   */
  double Ib = -0.5;

  String labelIb = "Beam Current";

  String unitIb = "mA";

  double IbStart = -0.5;

  boolean fitableIb = true;

  boolean freezeIb = false;

  double sigmab = 1.5;

  String labelSigmab = "Sigma";

  String unitSigmab = "mm";

  double sigmabStart = 1.5;

  boolean fitableSigmab = true;

  boolean freezeSigmab = false;

  double xc = 75.;

  String labelXc = "Beam Center";

  String unitXc = "mm";

  double xcStart = 75.;

  boolean fitableXc = true;

  boolean freezeXc = false;

  // EdgeGaussianBeamSizeFit.NelderMeadSimplexType or
  // EdgeGaussianBeamSizeFit.MultiDirectionalSimplexType
  // Equals Nelder Meady Simplex type by default

  int optimizeType = NelderMeadSimplexType;

  EdgeGaussianBeamFraction fraction = null;

  /**
   * Stays -1 until fit has run; afterwards it holds the root mean square residual.
   */
  double rms = -1.;

  String unitRMS = "mA";

  // index of fit parameters in parameter array
  // used in passing to optimizer

  int IbIndex = -1;

  /**
   * Each index is -1 when its parameter is frozen; otherwise it is that parameter's slot in the
   * optimizer vector, assigned by initialize in the order Ib, sigmab, xc.
   */
  int sigmabIndex = -1;

  int xcIndex = -1;

  // number of fitter parameters (minus frozen ones, server as counter,
  // counts fitable params ad assigns indexes)

  int nParam;

  /**
   * calculateTest draws its noise from this generator.
   */
  Random random = null;

  ////////////////////////////////////////////////////////
  // constructor
  ////////////////////////////////////////////////////////

  EdgeGaussianBeamSizeFit() {
    // initialize runs here so that fraction and the slot indexes exist, and calculate works before
    // any fit.
    random = new Random();
    initialize();
  }

  ////////////////////////////////////////////////////////
  // get input parameters used by fit method
  ////////////////////////////////////////////////////////

  @Override
  public ArrayList<BeamSizeFitParameter> getInputParameters() {
    ArrayList<BeamSizeFitParameter> list = new ArrayList<BeamSizeFitParameter>();

    // Offset and direction are listed with fitable false and frozen true, so they appear as inputs
    // but are never searched. For the other three, the start values are returned, not the fitted
    // ones.
    list.add(new BeamSizeFitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset), this.beamCurrentOffset,
        fitableBeamCurrentOffset, freezeBeamCurrentOffset));

    list.add(new BeamSizeFitParameter(new String(labelDirectionScale), new String(unitDirectionScale), this.directionScale,
        fitableDirectionScale, freezeDirectionScale));

    list.add(new BeamSizeFitParameter(new String(labelIb), new String(unitIb), this.IbStart, fitableIb, freezeIb));

    list.add(new BeamSizeFitParameter(new String(labelSigmab), new String(unitSigmab), this.sigmabStart, fitableSigmab, freezeSigmab));

    list.add(new BeamSizeFitParameter(new String(labelXc), new String(unitXc), this.xcStart, fitableXc, freezeXc));

    return list;
  }

  ////////////////////////////////////////////////////////
  // set input parameters for fit
  ////////////////////////////////////////////////////////

  @Override
  public void setInputParameters(ArrayList<BeamSizeFitParameter> list) {

    BeamSizeFitParameter parameter;
    
    // List order must match getInputParameters: offset, direction, Ib, sigmab, xc. Freeze flags
    // are read only for the last three entries.
    beamCurrentOffset = (list.get(0)).value;
    
    directionScale = (list.get(1)).value;
    // The value is reduced to its sign; for example, 0 or 2.5 become 1 and -3 becomes -1, so the
    // edge can only flip direction, not stretch.
    if (directionScale >= 0.) {
      directionScale = 1.;
    } else {
      directionScale = -1.;
    }
    
    parameter = list.get(2);
    this.IbStart = parameter.value;
    this.freezeIb = parameter.freeze;

    parameter = list.get(3);
    this.sigmabStart = parameter.value;
    this.freezeSigmab = parameter.freeze;

    parameter = list.get(4);
    this.xcStart = parameter.value;
    this.freezeXc = parameter.freeze;

    // Rebuilds fraction with the new direction and recomputes the slots; otherwise fit would run
    // with the previous freeze pattern.
    initialize();

  }

  ////////////////////////////////////////////////////////
  // initialize
  ////////////////////////////////////////////////////////

  @Override
  public void initialize() {
    // A new helper is needed because the direction is fixed when the helper is constructed.
    fraction = new EdgeGaussianBeamFraction(directionScale);
    Ib = IbStart;
    sigmab = sigmabStart;
    xc = xcStart;

    IbIndex = -1;
    sigmabIndex = -1;
    xcIndex = -1;

    // For example, Ib frozen with the others free gives sigmabIndex 0, xcIndex 1 and nParam 2.
    nParam = 0;

    if (!freezeIb) {
      IbIndex = nParam;
      nParam++;
    }

    if (!freezeSigmab) {
      sigmabIndex = nParam;
      nParam++;
    }

    if (!freezeXc) {
      xcIndex = nParam;
      nParam++;
    }

    // With every parameter frozen the optimizer would get an empty vector, so all three are
    // unfrozen and fitted instead.
    if (nParam <= 0) {
      nParam = 3;
      this.freezeIb = false;
      this.freezeSigmab = false;
      this.freezeXc = false;
      IbIndex = 0;
      sigmabIndex = 1;
      xcIndex = 2;
    }
  }

  ////////////////////////////////////////////////////////
  // set type of optimizer used for fit
  ////////////////////////////////////////////////////////

  public void setOptimizeType(int optimizeType) {
    if (optimizeType != NelderMeadSimplexType && optimizeType != MultiDirectionalSimplexType) {
      optimizeType = NelderMeadSimplexType;
    }
    this.optimizeType = optimizeType;
  }

  ////////////////////////////////////////////////////////
  // fit function
  ////////////////////////////////////////////////////////

  @Override
  public int fit(double[] scraperPosition, double[] beamCurrent) {

    // Resetting to the start values first means frozen parameters, which the optimizer does not
    // touch, report their start values after the fit.
    Ib = IbStart;
    sigmab = sigmabStart;
    xc = xcStart;

    double beamCurrentOffsetCorrected[] = new double[beamCurrent.length];
    for (int i = 0; i < beamCurrentOffsetCorrected.length; i++) {
      // The model in FitFunction has no offset term, so the offset is removed here and restored
      // later by calculate.
      beamCurrentOffsetCorrected[i] = beamCurrent[i] - this.beamCurrentOffset;
    }

    FitFunction function = new FitFunction(scraperPosition, beamCurrentOffsetCorrected, Ib, sigmab, xc, IbIndex, sigmabIndex, xcIndex);

    // Convergence thresholds of 1e-6, relative and absolute, on the objective value.
    SimplexOptimizer fitter = new SimplexOptimizer(1.e-6, 1.e-6);

    // set up parameter array to seed to fitter
    // only includes non-frozen parameters

    double startParams[] = new double[nParam];

    // Frozen parameters have index -1 and get no slot in the start vector.
    if (IbIndex >= 0) {
      startParams[IbIndex] = IbStart;
    }

    if (sigmabIndex >= 0) {
      startParams[sigmabIndex] = sigmabStart;
    }

    if (xcIndex >= 0) {
      startParams[xcIndex] = xcStart;
    }

    InitialGuess start = new InitialGuess(startParams);

    // set up simple bounds (not passed to the optimizer)

    SimpleBounds bounds = SimpleBounds.unbounded(nParam);

    // If more than 1000 evaluations are needed, the optimizer throws instead of returning a
    // partial result.
    MaxEval maxEval = new MaxEval(1000);

    OptimizationData simplex;

    if (optimizeType == MultiDirectionalSimplexType) {
      // Either simplex is built with nParam dimensions and the library's default side length.
      simplex = new MultiDirectionalSimplex(nParam);
    } else {
      // default
      simplex = new NelderMeadSimplex(nParam);
    }

    ObjectiveFunction objective = new ObjectiveFunction(function);

    PointValuePair result = fitter.optimize(maxEval, objective, GoalType.MINIMIZE, start, simplex);

    // Only unfrozen slots are copied back; frozen values keep the start values set above.
    double xresult[] = result.getPoint();
    if (IbIndex >= 0) {
      Ib = xresult[IbIndex];
    }
    if (sigmabIndex >= 0) {
      sigmab = xresult[sigmabIndex];
    }
    if (xcIndex >= 0) {
      xc = xresult[xcIndex];
    }

    rms = result.getValue();
    // RMS is sqrt(chiSquare / n); for example, a minimum of 0.0201 over 201 points gives
    // sqrt(0.0001) = 0.01 mA.
    rms = Math.sqrt(rms / (scraperPosition.length));

    // Returns 0 whenever the optimizer completes without throwing.
    return 0;

  }

  ////////////////////////////////////////////////////////
  // fit function
  ////////////////////////////////////////////////////////

  @Override
  public double calculate(double x) {
    // Guards against a null fraction. Otherwise the result is Ib times the edge fraction plus the
    // offset; at x = xc the fraction is 0.5, so Ib = -0.5 with offset 0 gives -0.25.
    if (fraction == null) {
      return 0.;
    }
    double fract = fraction.compute(x, sigmab, xc);
    return Ib * fract + beamCurrentOffset;
  }

  ////////////////////////////////////////////////////////
  // fit function plus some random gaussian noise
  // for testing fit function
  ////////////////////////////////////////////////////////

  @Override
  public double calculateTest(double x, double noiseRMS) {
    if (fraction == null) {
      return 0.;
    }
    double fract = fraction.compute(x, sigmab, xc);
    // Same model plus a standard normal sample scaled by noiseRMS; a noiseRMS of 0 reproduces
    // calculate.
    return Ib * fract + beamCurrentOffset + random.nextGaussian() * noiseRMS;
  }

  ////////////////////////////////////////////////////////
  // fit function derivative
  // not require fit function parameter
  ////////////////////////////////////////////////////////

  @Override
  public double calulateDerivative(double x, double deltax) {
    // A zero step would divide by zero, so 0.1 is used instead.
    if (deltax == 0.) {
      deltax = 0.1;
    }
    double dx = deltax / 2.;
    double xLow = x - dx;
    double xHigh = x + dx;
    double yLow = calculate(xLow);
    double yHigh = calculate(xHigh);
    // Central difference across deltax; for example, x = 5 with deltax 0.1 evaluates at 4.95 and
    // 5.05 and divides the difference by 0.1. A negative deltax gives the same slope, because the
    // span and the divisor both flip sign.
    double deriv = (yHigh - yLow) / deltax;
    return deriv;
  }

  ////////////////////////////////////////////////////////
  // return fit parameters from previous or most recent call to fit method
  ////////////////////////////////////////////////////////

  @Override
  public ArrayList<BeamSizeFitParameter> getOutputParameters() {

    ArrayList<BeamSizeFitParameter> list = new ArrayList<BeamSizeFitParameter>();

    list.add(new BeamSizeFitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset), this.beamCurrentOffset,
        fitableBeamCurrentOffset, freezeBeamCurrentOffset));

    list.add(new BeamSizeFitParameter(new String(labelDirectionScale), new String(unitDirectionScale), this.directionScale,
        fitableDirectionScale, freezeDirectionScale));

    // Same order and labels as the input list, but Ib, sigmab and xc are the current values: the
    // fit result after fit, or the start values after initialize.
    list.add(new BeamSizeFitParameter(new String(labelIb), new String(unitIb), this.Ib, fitableIb, freezeIb));

    list.add(new BeamSizeFitParameter(new String(labelSigmab), new String(unitSigmab), this.sigmab, fitableSigmab, freezeSigmab));

    list.add(new BeamSizeFitParameter(new String(labelXc), new String(unitXc), this.xc, fitableXc, freezeXc));

    return list;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // return RMS deviation between fit data and original data from fit function
  ///////////////////////////////////////////////////////////////////////////////

  @Override
  public double getRMS() {
    return rms;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // return unit of fit RMS deviation between fit data and original data
  ///////////////////////////////////////////////////////////////////////////////

  @Override
  public String getRMSUnit() {
    return new String(unitRMS);
  }

  ////////////////////////////////////////////////////////
  // return fit type
  ////////////////////////////////////////////////////////

  @Override
  public int getFitType() {
    // Numeric identifier of this fit kind; getFitTypeDescription supplies the text used in
    // toString and as the plot panel title.
    return 1;
  }

  ////////////////////////////////////////////////////////
  // return String descrining fit
  ////////////////////////////////////////////////////////

  @Override
  public String getFitTypeDescription() {
    return new String("Edge Gaussian");
  }

  ////////////////////////////////////////////////////////
  // return String descrining fit
  ////////////////////////////////////////////////////////

  @Override
  public String toString() {
    return getFitTypeDescription();
  }

  ////////////////////////////////////////////////////////
  // main routine for test purposes
  ////////////////////////////////////////////////////////

  public static void main(String[] args) {

    BeamSizeFit testBeamSizeFit = new EdgeGaussianBeamSizeFit();

    ArrayList<BeamSizeFitParameter> paramList = testBeamSizeFit.getInputParameters();

    System.out.println("Input Params");
    for (int i = 0; i < paramList.size(); i++) {
      BeamSizeFitParameter bparam = paramList.get(i);
      System.out.println(bparam.label + " " + bparam.unit + " " + bparam.value);
    }
    System.out.println(" ");

    double xStart = 0.;
    double xEnd = 20.;
    double xStep = .1;
    // The point count is span / step + 1, giving 201 positions from 0 to 20 in 0.1 steps.
    int npts = (int) ((xEnd - xStart) / xStep + 1);
    double x[] = new double[npts];
    double beamCurrent[] = new double[npts];

    double xx = xStart;
    for (int i = 0; i < npts; i++) {
      x[i] = xx;
      // Synthetic data come from the default start parameters plus Gaussian noise of RMS 0.01, and
      // are then fitted starting from those same values.
      beamCurrent[i] = testBeamSizeFit.calculateTest(xx, 0.01);
      // Positions are built by repeated addition, so they can drift slightly from exact multiples
      // of 0.1.
      xx += xStep;
    }

    testBeamSizeFit.fit(x, beamCurrent);

    ArrayList<BeamSizeFitParameter> outParmList = testBeamSizeFit.getOutputParameters();

    System.out.println("Output Params");
    for (int i = 0; i < outParmList.size(); i++) {
      BeamSizeFitParameter bparam = outParmList.get(i);
      System.out.println(bparam.label + " " + bparam.unit + " " + bparam.value);
    }
    System.out.println("RMS " + testBeamSizeFit.getRMS() + " " + testBeamSizeFit.getRMSUnit());

  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // object to encapsulate information on fit function
  // used by fitting utility
  ///////////////////////////////////////////////////////////////////////////////////////////

  class FitFunction implements MultivariateFunction {

    double scraperPosition[];

    double beamCurrent[];

    /**
     * Working model values; any parameter without a slot keeps the value passed to the constructor
     * for every evaluation.
     */
    double Ib;

    double sigmab;

    double xc;

    int IbIndex;

    int sigmabIndex;

    int xcIndex;

    FitFunction(double scraperPosition[], double beamCurrent[], double Ib, double sigmab, double xc, int IbIndex, int sigmabIndex,
        int xcIndex) {

      // Both arrays are copied over beamCurrent.length, so scraperPosition must be at least that
      // long; later changes to the caller's arrays do not affect the fit.
      this.scraperPosition = new double[scraperPosition.length];
      this.beamCurrent = new double[beamCurrent.length];

      for (int i = 0; i < beamCurrent.length; i++) {
        this.scraperPosition[i] = scraperPosition[i];
        this.beamCurrent[i] = beamCurrent[i];
      }

      this.Ib = Ib;

      this.sigmab = sigmab;

      this.xc = xc;

      this.IbIndex = IbIndex;
      this.sigmabIndex = sigmabIndex;
      this.xcIndex = xcIndex;

    }

    // apache commons math multivariate function requires
    // objects to implement a method named value

    @Override
    public double value(double params[]) {
      // update fit function parameters based on parameter array
      if (IbIndex >= 0) {
        // Only unfrozen slots are taken from the optimizer's trial vector.
        Ib = params[IbIndex];
      }
      if (sigmabIndex >= 0) {
        sigmab = params[sigmabIndex];
      }
      if (xcIndex >= 0) {
        xc = params[xcIndex];
      }

      // calculate chi square (sum of squared difference between model and
      // actual values)
      double chiSquare = 0.;
      for (int i = 0; i < beamCurrent.length; i++) {
        // Uses the outer instance's fraction, so the direction is whatever initialize last set.
        // There is no offset term, because fit passes offset-corrected currents.
        double calval = Ib * EdgeGaussianBeamSizeFit.this.fraction.compute(scraperPosition[i], sigmab, xc);
        double delval = beamCurrent[i] - calval;
        chiSquare += delval * delval;
      }

      return chiSquare;

    }

  }; // end class FitFunction implements MultivariateFunction

  /////////////////////////////////////////////////////////////////////
  // Class to calculate Gaussian charge density fraction
  /////////////////////////////////////////////////////////////////////

  class EdgeGaussianBeamFraction {

    /**
     * Holds 1/sqrt(2), about 0.7071, so compute can turn (x - xc) / sigma into the erfc argument
     * of a Gaussian cumulative fraction.
     */
    double sqrt2Factor;

    double directionScale;

    EdgeGaussianBeamFraction(double directionScale) {
      this.directionScale = directionScale;
      // multiplicitive factor for argument of Erf
      sqrt2Factor = 1. / Math.sqrt(2.);
    }

    // x = beam position
    // sigma = gaussian spread
    // xc = gaussian mean value
    // reference fortran code:
    // f=(1.d0/(sigma*sqrt(2.d0*pi)))*exp(-1.d0*((x-xc)**2)/(2.d0*sigma**2))
    // c = 1.d0/sqrt(2.d0)
    // erf(x)
    // f=1.d0-0.5d0*erfc(-1.d0*(x-xc)/(sigma*c))

    double compute(double x, double sigma, double xc) {
      // With direction -1, x = xc gives argument 0 and fraction 1 - 0.5 * 1 = 0.5. At x = xc - 3
      // sigma the argument is about 2.12, erfc is near 0 and the fraction is near 1; at x = xc + 3
      // sigma the fraction is near 0. A sigma of 0 makes the argument infinite or NaN.
      double erfaArg = (x - xc) * directionScale * sqrt2Factor / sigma;
      double frac = 1. - 0.5 * Erf.erfc(erfaArg);
      return frac;
    }

  }; // end class EdgeGaussianBeamFraction

} // end class EdgeGaussianBeamSizeFit implements BeamSizeFit
