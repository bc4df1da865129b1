/*
 * Fits a scraper scan, beam current against scraper position, to a model of a uniform round beam
 * cut by a straight edge: current equals Ib times the fraction of the disc on one side of the
 * edge, plus a fixed offset. Callers set start values and freeze flags through setInputParameters,
 * which calls initialize to rebuild the fraction model and give each unfrozen parameter a slot in
 * the optimizer's vector. fit then subtracts the offset and minimises the squared residuals of the
 * inner FitFunction with a Commons Math simplex. The fitted Ib, radius and centre stay in the
 * instance's fields, where calculate, getOutputParameters and getRMS read them.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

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

class EdgeUniformBeamSizeFit implements BeamSizeFit {
  /**
   * Codes accepted by setOptimizeType; any other value falls back to Nelder-Mead.
   */
  public static int NelderMeadSimplexType = 0;

  public static int MultiDirectionalSimplexType = 1;

  String labelBeamCurrentOffset = "Beam Current Offset";

  String unitBeamCurrentOffset = "mA";

  /**
   * Subtracted from the measured currents in fit and added back in calculate; it is never
   * optimised, since initialize gives it no vector slot.
   */
  double beamCurrentOffset = 0.0;

  boolean fitableBeamCurrentOffset = false;

  boolean freezeBeamCurrentOffset = true;

  boolean freezeableBeamCurrentOffset = false;

  String labelDirectionScale = "Directional Scale Factor";

  String unitDirectionScale = "";
  /**
   * setInputParameters reduces any value to +1 or -1 (zero gives +1), which keeps z in compute
   * within [-1, 1] between the beam edges.
   */
  double directionScale = -1.0;

  boolean fitableDirectionScale = false;

  boolean freezeDirectionScale = true;

  boolean freezeableDirectionScale = false;

  /**
   * Current values; initialize and fit reset them to the Start values, and fit then overwrites the
   * unfrozen ones with the optimum.
   */
  double Ib = -10.0;
  String labelIb = "Beam Current";
  String unitIb = "mA";
  double IbStart = -10.0;

  boolean fitableIb = true;

  boolean freezeIb = false;

  boolean freezeableIb = true;

  double radiusb = 1.0;
  String labelRadiusb = "Radius";
  String unitRadiusb = "mm";
  double radiusbStart = 1.0;

  boolean fitableRadiusb = true;

  boolean freezeRadiusb = false;

  boolean freezeableRadiusb = true;

  /**
   * Replaced by xcStart when the constructor calls initialize, so a new instance centres at 10 mm.
   */
  double xc = 75.0;
  String labelXc = "Beam Center";
  String unitXc = "mm";
  double xcStart = 10.0;

  boolean fitableXc = true;

  boolean freezeXc = false;

  boolean freezeableXc = true;

  int optimizeType = NelderMeadSimplexType;

  EdgeUniformBeamFraction fraction = null;

  /**
   * Root mean square residual of the last fit in mA; -1 until fit runs.
   */
  double rms = -1.0;

  String unitRMS = "mA";

  /**
   * Slot of each parameter in the optimizer's vector, or -1 when frozen, and nParam counts the
   * slots; with only the radius frozen, IbIndex is 0, xcIndex is 1 and nParam is 2.
   */
  int IbIndex = -1;
  int radiusbIndex = -1;
  int xcIndex = -1;

  int nParam;

  /**
   * Unseeded, so calculateTest gives different noise on each run.
   */
  Random random = new Random();

  EdgeUniformBeamSizeFit() {

    initialize();
  }

  /**
   * Lists the start values, not the fitted ones, in the fixed order offset, direction, Ib, radius,
   * centre that setInputParameters reads back by position.
   */
  public ArrayList<FitParameter> getInputParameters() {
    ArrayList<FitParameter> beamParams = new ArrayList<FitParameter>();

    beamParams.add(new FitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset),
        beamCurrentOffset, fitableBeamCurrentOffset, freezeableBeamCurrentOffset, freezeBeamCurrentOffset));

    beamParams.add(new FitParameter(new String(labelDirectionScale), new String(unitDirectionScale), directionScale,
        fitableDirectionScale, freezeableDirectionScale, freezeDirectionScale));

    beamParams
        .add(new FitParameter(new String(labelIb), new String(unitIb), IbStart, fitableIb, freezeableIb, freezeIb));

    beamParams.add(new FitParameter(new String(labelRadiusb), new String(unitRadiusb), radiusbStart, fitableRadiusb,
        freezeableRadiusb, freezeRadiusb));

    beamParams.add(new FitParameter(new String(labelXc), new String(unitXc), xcStart, fitableXc, freezeableXc, freezeXc));

    return beamParams;
  }

  /**
   * Reads the list by position, so it needs at least five entries in the order getInputParameters
   * produces; freeze flags are taken only from the last three.
   */
  public void setInputParameters(ArrayList<FitParameter> beamParams) {
    FitParameter beamParam = beamParams.get(0);
    beamCurrentOffset = beamParam.value;

    beamParam = beamParams.get(1);
    directionScale = beamParam.value;
    // A value of 0.0 or 2.5 becomes 1.0 and -0.3 becomes -1.0.
    if (directionScale >= 0.0) {
      directionScale = 1.0;
    } else {
      directionScale = -1.0;
    }

    beamParam = beamParams.get(2);
    IbStart = beamParam.value;
    freezeIb = beamParam.freeze;

    beamParam = beamParams.get(3);
    radiusbStart = beamParam.value;
    freezeRadiusb = beamParam.freeze;

    beamParam = beamParams.get(4);
    xcStart = beamParam.value;
    freezeXc = beamParam.freeze;

    // Rebuilding here applies the new direction to the fraction model and recomputes the slots
    // from the new freeze flags.
    initialize();
  }

  /**
   * Must run after any change to directionScale or a freeze flag, since fit relies on the slots
   * and nParam set here.
   */
  public void initialize() {
    fraction = new EdgeUniformBeamFraction(directionScale);

    Ib = IbStart;
    radiusb = radiusbStart;
    xc = xcStart;

    IbIndex = -1;
    radiusbIndex = -1;
    xcIndex = -1;
    nParam = 0;
    if (freezeIb == false) {
      IbIndex = nParam;
      nParam++;
    }
    if (freezeRadiusb == false) {
      radiusbIndex = nParam;
      nParam++;
    }
    if (freezeXc == false) {
      xcIndex = nParam;
      nParam++;
    }
    // With every parameter frozen the optimizer would get an empty vector, so all three are
    // unfrozen and fitted instead.
    if (nParam <= 0) {
      nParam = 3;
      freezeIb = false;
      freezeRadiusb = false;
      freezeXc = false;
      IbIndex = 0;
      radiusbIndex = 1;
      xcIndex = 2;
    }
  }

  public void setOptimizeType(int type) {
    if (type != NelderMeadSimplexType && type != MultiDirectionalSimplexType) {
      type = NelderMeadSimplexType;
    }
    optimizeType = type;
  }

  /**
   * Starts from the Start values on each call, so repeated fits don't build on an earlier result.
   */
  public int fit(double[] scraperPositions, double[] beamCurrents) {

    int fitStatus = 0;

    Ib = IbStart;
    radiusb = radiusbStart;
    xc = xcStart;

    // FitFunction's model has no offset term, so the offset is removed from a copy of the data,
    // leaving the caller's array unchanged.
    double[] measured = new double[beamCurrents.length];
    for (int i = 0; i < measured.length; i++) {
      measured[i] = beamCurrents[i] - beamCurrentOffset;
    }
    // FitFunction keeps the start values for frozen parameters, which the vector never changes.
    FitFunction f = new FitFunction(scraperPositions, measured, Ib, radiusb, xc, IbIndex, radiusbIndex, xcIndex);
    // Stops when successive best objective values agree within a relative or absolute threshold of
    // 1e-6.
    SimplexOptimizer optimize = new SimplexOptimizer(1.0e-6, 1.0e-6);

    double[] start = new double[nParam];
    if (IbIndex >= 0) {
      start[IbIndex] = IbStart;
    }
    if (radiusbIndex >= 0) {
      start[radiusbIndex] = radiusbStart;
    }
    if (xcIndex >= 0) {
      start[xcIndex] = xcStart;
    }

    InitialGuess startingGuess = new InitialGuess(start);

    SimpleBounds variableBounds = SimpleBounds.unbounded(nParam);

    // If convergence needs more than 1000 evaluations, optimize throws instead of returning a
    // result.
    MaxEval maxEval = new MaxEval(1000);

    NelderMeadSimplex nmdSimplex = null;
    MultiDirectionalSimplex multiSimplex = null;

    // Only the simplex chosen here is built; it goes to optimize as the last piece of optimization
    // data.
    if (optimizeType == MultiDirectionalSimplexType) {
      multiSimplex = new MultiDirectionalSimplex(nParam);
    } else {
      nmdSimplex = new NelderMeadSimplex(nParam);
    }

    PointValuePair optimizeResult = null;

    ObjectiveFunction objectiveFunction = new ObjectiveFunction(f);

    optimizeResult = optimize.optimize(maxEval, objectiveFunction, GoalType.MINIMIZE, startingGuess,
        (optimizeType == MultiDirectionalSimplexType) ? multiSimplex : nmdSimplex);
    double[] result = optimizeResult.getPoint();
    if (IbIndex >= 0) {
      Ib = result[IbIndex];
    }
    if (radiusbIndex >= 0) {
      radiusb = result[radiusbIndex];
    }
    if (xcIndex >= 0) {
      xc = result[xcIndex];
    }

    rms = optimizeResult.getValue();
    // The objective is a sum of squares, so dividing by the point count and taking the root gives
    // the RMS residual; a sum of 0.0201 over 201 points gives 0.01 mA.
    rms = Math.sqrt(rms / scraperPositions.length);

    return fitStatus;
  }

  /**
   * Gives 0 while no fraction model exists; otherwise evaluates the model at the current values
   * with the offset restored.
   */
  public double calculate(double position) {
    if (fraction == null) {
      return 0.0;
    } else {
      return Ib * fraction.compute(position, radiusb, xc) + beamCurrentOffset;
    }
  }

  /**
   * Same model plus Gaussian noise whose standard deviation is noise, used to build synthetic
   * scans.
   */
  public double calculateTest(double position, double noise) {
    if (fraction == null) {
      return 0.0;
    } else {
      return Ib * fraction.compute(position, radiusb, xc) + beamCurrentOffset + random.nextGaussian() * noise;
    }
  }

  /**
   * Central difference over a window of width delta centred on position; a zero delta becomes 0.1,
   * so the model is read at position plus and minus 0.05.
   */
  public double calulateDerivative(double position, double delta) {
    double diff = delta;
    if (diff == 0.0) {
      diff = 0.1;
    }
    double diffHalf = diff / 2.0;
    double derivative = (calculate(position + diffHalf) - calculate(position - diffHalf)) / diff;
    return derivative;
  }

  /**
   * Same order and flags as getInputParameters, but with the current Ib, radius and centre, which
   * are the fitted values after fit.
   */
  public ArrayList<FitParameter> getOutputParameters() {
    ArrayList<FitParameter> beamParams = new ArrayList<FitParameter>();

    beamParams.add(new FitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset),
        beamCurrentOffset, fitableBeamCurrentOffset, freezeableBeamCurrentOffset, freezeBeamCurrentOffset));

    beamParams.add(new FitParameter(new String(labelDirectionScale), new String(unitDirectionScale), directionScale,
        fitableDirectionScale, freezeableDirectionScale, freezeDirectionScale));

    beamParams.add(new FitParameter(new String(labelIb), new String(unitIb), Ib, fitableIb, freezeableIb, freezeIb));

    beamParams.add(new FitParameter(new String(labelRadiusb), new String(unitRadiusb), radiusb, fitableRadiusb,
        freezeableRadiusb, freezeRadiusb));

    beamParams.add(new FitParameter(new String(labelXc), new String(unitXc), xc, fitableXc, freezeableXc, freezeXc));

    return beamParams;
  }

  public double getRMS() {
    return rms;
  }

  public String getRMSUnit() {
    return new String(unitRMS);
  }

  /**
   * The fitted radius serves as the beam size.
   */
  public double getBeamSize() {
    return radiusb;
  }

  public int getFitType() {
    return 2;
  }

  public String getFitTypeDescription() {
    return new String("Edge Uniform");
  }

  public String toString() {
    return getFitTypeDescription();
  }

  /**
   * The copy gets the same start values, offset, direction and freeze flags, but its current
   * values are reset to the starts and its optimizer type is the default.
   */
  public EdgeUniformBeamSizeFit copy() {
    EdgeUniformBeamSizeFit beamFit = new EdgeUniformBeamSizeFit();
    beamFit.setInputParameters(getInputParameters());
    return beamFit;
  }

  /**
   * Objective minimised by fit: the sum of squared differences between the offset-free currents
   * and Ib times the edge fraction. It reads the enclosing instance's fraction field, so that
   * model must stay unchanged during a fit.
   */
  class FitFunction implements MultivariateFunction {
    double[] scraperPosition;
    double[] beamCurrent;
    double Ib;
    double radiusb;
    double xc;
    int IbIndex;
    int radiusbIndex;
    int xcIndex;

    /**
     * Copies both arrays over y.length entries, so x must be at least as long as y.
     */
    FitFunction(double[] x, double[] y, double ib, double rb, double xcen, int ibindex, int rbindex, int xindex) {
      scraperPosition = new double[x.length];
      beamCurrent = new double[y.length];

      for (int i = 0; i < y.length; i++) {
        scraperPosition[i] = x[i];
        beamCurrent[i] = y[i];
      }
      Ib = ib;
      radiusb = rb;
      xc = xcen;
      IbIndex = ibindex;
      radiusbIndex = rbindex;
      xcIndex = xindex;
    }

    /**
     * Only parameters with a slot index of 0 or more come from p; frozen ones keep the values
     * given to the constructor.
     */
    public double value(double[] p) {
      if (IbIndex >= 0) {
        Ib = p[IbIndex];
      }
      if (radiusbIndex >= 0) {
        radiusb = p[radiusbIndex];
      }
      if (xcIndex >= 0) {
        xc = p[xcIndex];
      }
      double rms = 0.0;
      for (int i = 0; i < beamCurrent.length; i++) {
        double diff = beamCurrent[i] - Ib * fraction.compute(scraperPosition[i], radiusb, xc);
        rms += diff * diff;
      }
      return rms;
    }
  }

  /**
   * Builds a noisy synthetic scan from the default start values, fits it and prints the parameters
   * before and after.
   */
  public static void main(String[] args) {

    DataFit fit = new EdgeUniformBeamSizeFit();

    ArrayList<FitParameter> inputParameters = fit.getInputParameters();
    System.out.println("Input Params");
    for (int i = 0; i < inputParameters.size(); i++) {
      FitParameter fitParameter = inputParameters.get(i);
      System.out.println(fitParameter.label + " " + fitParameter.unit + " " + fitParameter.value);
    }
    System.out.println(" ");

    double startingPosition = 0.0;
    double endingPoint = 20.0;
    double interval = 0.1;

    // (20 - 0) / 0.1 + 1 gives 201 points spaced 0.1 mm apart, starting at 0.
    int n = (int) ((endingPoint - startingPosition) / interval + 1);
    double[] s = new double[n];
    double[] b = new double[n];

    double currentS = startingPosition;
    for (int i = 0; i < n; i++) {
      s[i] = currentS;
      // With the defaults (direction -1, Ib -10 mA, radius 1 mm, centre 10 mm) the noise-free
      // current is -10 mA below 9 mm and 0 above 11 mm, with 0.010 mA noise added.
      b[i] = fit.calculateTest(currentS, 0.010);
      currentS += interval;
    }

    fit.fit(s, b);

    ArrayList<FitParameter> outputParameters = fit.getOutputParameters();
    System.out.println("Output Params");
    for (int i = 0; i < outputParameters.size(); i++) {
      FitParameter fitParameter = outputParameters.get(i);
      System.out.println(fitParameter.label + " " + fitParameter.unit + " " + fitParameter.value);
    }

    System.out.println("RMS " + fit.getRMS() + " " + fit.getRMSUnit());

  }

  /**
   * Holds the edge direction fixed for the model's life; initialize replaces the whole object when
   * the direction changes.
   */
  class EdgeUniformBeamFraction {

    double directionScale;

    EdgeUniformBeamFraction(double direction) {
      directionScale = direction;
    }

    // Fraction of a uniform round beam on one side of the scraper edge
    double compute(double scraperPosition, double radiusb, double xc) {
      // Beyond the disc the fraction is 0 or 1; with +1 it rises from 0 to 1 as the edge moves
      // past the beam in the positive direction, and with -1 it falls.
      if (directionScale >= 0.0) {
        if (scraperPosition > xc + radiusb) {
          return 1.0;
        } else if (scraperPosition < xc - radiusb) {
          return 0.0;
        }
      } else {
        if (scraperPosition > xc + radiusb) {
          return 0.0;
        } else if (scraperPosition < xc - radiusb) {
          return 1.0;
        }
      }

      // z is the edge's signed distance from the centre in radii; the next line is the
      // circular-segment area fraction (acos z - z sqrt(1 - z^2)) / pi written with asin. With
      // direction +1, centre 10, radius 1 and the edge at 10.5, z = -0.5 and 0.5 - (-0.5236 -
      // 0.4330) / pi is about 0.8045.
      double z = directionScale * (xc - scraperPosition) / radiusb;

      double phase = 0.5 - (Math.asin(z) + z * Math.sqrt(1.0 - z * z)) / Math.PI;
      return phase;
    }
  }
}
