/*
 * Fits a current-versus-position scan to a Gaussian edge: the modelled current is Ib times the
 * normal cumulative distribution of directionScale·(q − xc)/sigma, plus a fixed offset. Setting
 * input parameters rebuilds the edge function and maps each unfrozen parameter to a slot in the
 * optimizer's vector. fit subtracts the offset and runs an Apache Commons Math simplex search that
 * minimises the squared residuals computed by the inner FitFunction. It then stores the best Ib,
 * sigma and centre with an RMS residual, which calculate and getOutputParameters report.
 * FitFunction reads the outer fraction, so initialize must run before fitting; the constructor
 * does this.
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
import org.apache.commons.math3.special.Erf;

class EdgeGaussianBeamSizeFit implements BeamSizeFit{

  public static int NelderMeadSimplexType = 0;
  public static int MultiDirectionalSimplexType = 1;

  String  labelBeamCurrentOffset = "Beam Current Offset";
  String  unitBeamCurrentOffset  = "mA";
  /**
   * Kept fixed. It is subtracted from the data before fitting and added back in calculate, so the
   * fit itself never sees it.
   */
  double  beamCurrentOffset      = 0.;
  boolean fitableBeamCurrentOffset = false;
  boolean freezeBeamCurrentOffset = true;
  boolean freezeableBeamCurrentOffset = false;

  String  labelDirectionScale    = "Directional Scale Factor";
  String  unitDirectionScale     = "";
  /**
   * Only the sign matters, because setInputParameters reduces it to +1 or -1. With -1 the edge
   * falls from Ib at low q to 0 at high q; with +1 it rises.
   */
  double  directionScale         = -1.;
  boolean fitableDirectionScale  = false;
  boolean freezeDirectionScale   = true;
  boolean freezeableDirectionScale = false;

  double Ib;
  String labelIb = "Beam Current";
  String unitIb  = "mA";
  double IbStart = -10.;
  boolean fitableIb = true;
  boolean freezeIb  = false;
  boolean freezeableIb = true;
  double sigmab;
  String labelSigmab = "Sigma";
  String unitSigmab  = "mm";
  double sigmabStart = 1.;
  boolean fitableSigmab = true;
  boolean freezeSigmab  = false;
  boolean freezeableSigmab = true;    
  double xc;
  String labelXc = "Beam Center";
  String unitXc  = "mm";
  double xcStart = 75.;
  boolean fitableXc = true;
  boolean freezeXc  = false;
  boolean freezeableXc = true;    

  int optimizeType = NelderMeadSimplexType;

  EdgeGaussianBeamFraction fraction = null;
  /**
   * Holds -1 until the first fit, so a negative value means no fit has run yet.
   */
  double rms     = -1.;
  String unitRMS =  "mA";

  /**
   * Slot of each parameter in the optimizer's vector, or -1 when that parameter is frozen and
   * stays at its start value.
   */
  int IbIndex    = -1;
  int sigmabIndex= -1;
  int xcIndex    = -1;
  int nParam;

  Random random;

  EdgeGaussianBeamSizeFit(){
    random = new Random();
    initialize();
  }

  public  ArrayList<FitParameter> getInputParameters()
  {
    ArrayList<FitParameter> inputParameters = new ArrayList<FitParameter>();
    inputParameters.add(new FitParameter(new String(labelBeamCurrentOffset), 
					 new String(unitBeamCurrentOffset),
					 beamCurrentOffset,
					 fitableBeamCurrentOffset,
					 freezeableBeamCurrentOffset,					 
					 freezeBeamCurrentOffset));
    inputParameters.add(new FitParameter(new String(labelDirectionScale), 
					 new String(unitDirectionScale),
					 directionScale,
					 fitableDirectionScale,
					 freezeableDirectionScale,					 
 					 freezeDirectionScale));    
    inputParameters.add(new FitParameter(new String(labelIb), 
					 new String(unitIb),
					 IbStart,
					 fitableIb,
					 freezeableIb,					 
					 freezeIb));
    inputParameters.add(new FitParameter(new String(labelSigmab), 
					 new String(unitSigmab),
					 sigmabStart,
					 fitableSigmab,
					 freezeableSigmab,					 
					 freezeSigmab));
    inputParameters.add(new FitParameter(new String(labelXc), 
					 new String(unitXc),
					 xcStart,
					 fitableXc,
					 freezeableXc,					 
					 freezeXc));
    return inputParameters;    
  }

  /**
   * Reads the list by position in the order getInputParameters builds it: offset, direction, Ib,
   * sigma, centre. Only the freeze flags of the last three are taken, and a direction of 0 becomes
   * +1.
   */
  public void  setInputParameters(ArrayList<FitParameter> parameters)
  {
    beamCurrentOffset = parameters.get(0).value;
    directionScale    = parameters.get(1).value;
    if( directionScale >= 0.)
      directionScale = 1.;
    else
      directionScale = -1.;
    FitParameter param;
    param    = parameters.get(2);
    IbStart  = param.value;
    freezeIb = param.freeze;
    param      = parameters.get(3);
    sigmabStart  = param.value;
    freezeSigmab = param.freeze;
    param      = parameters.get(4);
    xcStart    = param.value;
    freezeXc   = param.freeze;

    initialize();
  }

  /**
   * Packs the unfrozen parameters into consecutive slots. For example, freezing only sigma gives
   * IbIndex 0, xcIndex 1, sigmabIndex -1 and nParam 2. It also resets the fitted values to their
   * start values.
   */
  public void initialize()
  {
    fraction = new EdgeGaussianBeamFraction(directionScale);
    Ib        = IbStart;
    sigmab    = sigmabStart;
    xc        = xcStart;
    IbIndex    = -1;
    sigmabIndex= -1;
    xcIndex    = -1;
    nParam     = 0;
    if( !freezeIb ){
      IbIndex = nParam;
      nParam++;
    }  
    if( !freezeSigmab ){
      sigmabIndex = nParam;
      nParam++;
    }  
    if( !freezeXc ){
      xcIndex = nParam;
      nParam++;
    }  
    // everything frozen: fall back to fitting all three parameters
    if( nParam <= 0){
      nParam = 3;
      freezeIb = false;
      freezeSigmab = false;
      freezeXc = false;
      IbIndex = 0;
      sigmabIndex = 1;
      xcIndex = 2;
    }
  }

  /**
   * Any code other than the two known types falls back to Nelder–Mead.
   */
  public void setOptimizeType(int type){
    if( !(type == NelderMeadSimplexType) && !(type == MultiDirectionalSimplexType) )
      type = NelderMeadSimplexType;
    optimizeType = type;
  }

  /**
   * Each call restarts from the start values, so repeated fits do not chain. q must have at least
   * as many entries as I, because FitFunction copies I.length entries of both arrays. The return
   * value is always 0.
   */
  public int  fit(double q[], double I[])
  {
    Ib = IbStart;
    sigmab = sigmabStart;
    xc = xcStart;
    double[] x = new double[I.length];
    for(int i = 0; i < x.length; i++)
      x[i] = I[i] - beamCurrentOffset;
    FitFunction function = new FitFunction(q,x,Ib,sigmab,xc,
					   IbIndex,sigmabIndex,xcIndex);
    // Relative and absolute convergence thresholds for the simplex optimizer. If the search needs
    // more than the 1000 evaluations allowed below, the library throws instead of returning.
    SimplexOptimizer optimize = new SimplexOptimizer(1.e-6,1.e-6);
    double[] start = new double[nParam];
    if( IbIndex >= 0 ) start[IbIndex] = IbStart;
    if( sigmabIndex >=0) start[sigmabIndex] = sigmabStart;
    if( xcIndex >=0) start[xcIndex] = xcStart;    
    InitialGuess initialGuess = new InitialGuess(start);
    // bounds are built but not passed to the optimizer
    SimpleBounds bounds = SimpleBounds.unbounded(nParam);
    MaxEval maxEval = new MaxEval(1000);

    OptimizationData optData = null;
    if( optimizeType == MultiDirectionalSimplexType){
      optData = new MultiDirectionalSimplex(nParam);
    }
    else{
      optData = new NelderMeadSimplex(nParam);
    }
    ObjectiveFunction objective = new ObjectiveFunction(function);
    // The simplex type, either Nelder–Mead or multi-directional, decides how the search moves from
    // the initial guess.
    PointValuePair point = optimize.optimize(maxEval,objective,GoalType.MINIMIZE,initialGuess,optData);
    double[] optimal = point.getPoint();
    if( IbIndex >=0 ) Ib = optimal[IbIndex];
    if( sigmabIndex >=0) sigmab = optimal[sigmabIndex];
    if( xcIndex >=0) xc = optimal[xcIndex];
    Double rms2 = point.getValue();
    rms = rms2.doubleValue();
    // Turns the minimised sum of squares into a per-point RMS. For example, a sum of 0.0201 over
    // 201 points gives sqrt(0.0001) = 0.01 mA.
    rms = Math.sqrt(rms / q.length);
    return 0;
  }


  /**
   * The fraction is null only if initialize has not run, and the constructor always calls it.
   */
  public double calculate(double q)
  {
    if( fraction == null) return 0.;
    return (Ib*fraction.compute(q,sigmab,xc)+beamCurrentOffset);
  }

  public double calculateTest(double q, double sig)
  {
    if( fraction == null) return 0.;
    // The same model with Gaussian noise of standard deviation sig added, used to make synthetic
    // scans.
    return (Ib*fraction.compute(q,sigmab,xc)+beamCurrentOffset+random.nextGaussian()*sig);
  }

  /**
   * Central difference over a width of dq; a zero width becomes 0.1. For example, dq = 0.2
   * evaluates calculate at q ± 0.1 and divides the difference by 0.2.
   */
  public double calulateDerivative(double q, double dq)
  {
    if(dq == 0.) dq = 1.e-1;
    double dqh = dq / 2.;
    double dIdq = (calculate(q+dqh) - calculate(q-dqh))/dq;
    return dIdq;
  }

  /**
   * Same layout as the input list, but reports the fitted Ib, sigma and centre instead of their
   * start values.
   */
  public ArrayList<FitParameter> getOutputParameters()
  {
    ArrayList<FitParameter> outputParameters = new ArrayList<FitParameter>();
    outputParameters.add(new FitParameter(new String(labelBeamCurrentOffset), 
					 new String(unitBeamCurrentOffset),
					 beamCurrentOffset,
					 fitableBeamCurrentOffset,
					 freezeableBeamCurrentOffset,					 					 					  
					 freezeBeamCurrentOffset));
    outputParameters.add(new FitParameter(new String(labelDirectionScale), 
					 new String(unitDirectionScale),
					  directionScale,
					  fitableDirectionScale,
					  freezeableDirectionScale,					 					  
 					  freezeDirectionScale));     
    outputParameters.add(new FitParameter(new String(labelIb), 
					 new String(unitIb),
					 Ib,
					 fitableIb,
					 freezeableIb,					 					 
					 freezeIb));
    outputParameters.add(new FitParameter(new String(labelSigmab), 
					 new String(unitSigmab),
					 sigmab,
					 fitableSigmab,
					 freezeableSigmab,					 					 
					 freezeSigmab));
    outputParameters.add(new FitParameter(new String(labelXc), 
					 new String(unitXc),
					 xc,
					 fitableXc,
					 freezeableXc,					 					 
					 freezeXc));
    return outputParameters;    
  }

  public double getRMS()
  {
    return rms;
  }

  public String getRMSUnit()
  {
    return new String(unitRMS);
  }

  public double getBeamSize()
  {
    return sigmab;
  }

  public int    getFitType()
  {
    return 1;
  }

  public String getFitTypeDescription()
  {
    return new String("Edge Gaussian");
  }

  public String toString()
    {
      return getFitTypeDescription();
    }

  /**
   * Copies only the inputs and freeze settings. The new fitter starts unfitted, with rms -1 and
   * values reset to the start values.
   */
  public EdgeGaussianBeamSizeFit copy()
  {
    EdgeGaussianBeamSizeFit fitter = new EdgeGaussianBeamSizeFit();
    ArrayList<FitParameter> param = getInputParameters();
    fitter.setInputParameters(param);
    return fitter;
  }

  class EdgeGaussianBeamFraction{
    double sqrt2Factor;
    double directionScale;

    EdgeGaussianBeamFraction(double dirScale){
      directionScale = dirScale;
      sqrt2Factor = 1. / Math.sqrt(2.);
    }

    /**
     * 1 − erfc(z/√2)/2 is the normal CDF of z = directionScale·(q − xc)/sig. With directionScale
     * -1 and q = xc + sig, arg ≈ -0.707 and erfc ≈ 1.683, which gives about 0.159. At q = xc the
     * result is always 0.5.
     */
    double compute(double q, double sig, double xc)
    {
      double arg = (q-xc)*directionScale*sqrt2Factor/sig;
      double erfc = Erf.erfc(arg);
      return (1.) - (0.5)*erfc;
    }
  }

  class FitFunction implements MultivariateFunction{
    double scraperPosition[];
    double beamCurrent[];
    double Ib;
    double sigmab;
    double xc;
    int IbIndex;
    int sigmabIndex;
    int xcIndex;
    
    FitFunction( double[] q, double[] I, double thisIb, double thisSigmab, double thisXc,
		 int thisIbIndex, int thisSigmabIndex, int thisXcIndex)
    {
      // The data is copied so the optimizer works on fixed arrays even if the caller reuses its
      // own.
      scraperPosition = new double[q.length];
      beamCurrent     = new double[I.length];
      for(int i = 0; i < I.length; i++){
	scraperPosition[i] = q[i];
	beamCurrent[i]     = I[i];
      }
      Ib     = thisIb;
      sigmab = thisSigmab;
      xc     = thisXc;
      IbIndex    = thisIbIndex;
      sigmabIndex= thisSigmabIndex;
      xcIndex    = thisXcIndex;
    }

    @Override
    public double value(double[] x) {
      if( IbIndex >=0 ) Ib = x[IbIndex];
      if( sigmabIndex >=0) sigmab = x[sigmabIndex];
      if( xcIndex >=0) xc = x[xcIndex];
      double I;
      double sumSq = 0.;
      for(int i = 0; i < beamCurrent.length; i++){
	// The offset is not added here because fit already removed it from the data.
	I = Ib*fraction.compute(scraperPosition[i],sigmab,xc);
	double di = beamCurrent[i] - I;
	sumSq = sumSq + (di*di);
      }
      return sumSq;
    }
    
  }
  
  public static void main(String[] argv)
  {
    DataFit fit = new EdgeGaussianBeamSizeFit();

    ArrayList<FitParameter> param = fit.getInputParameters();
    System.out.println("Input Params");
    for(int i = 0; i < param.size(); i++){
      FitParameter thisOne = param.get(i);
      System.out.println(thisOne.label+ " "+thisOne.unit+ " "+thisOne.value);
    }
    System.out.println(" ");

    double q     = 0.;
    double qFinal= 20.;
    double dq    = 0.1;
    // The int cast truncates (20 − 0)/0.1 + 1, giving about 201 sample points at 0.1 mm spacing.
    int nPt = (int)((qFinal - q) / dq + 1.);
    double dataQ[] = new double[nPt];
    double dataI[] = new double[nPt];
    for(int i = 0; i < nPt; i++){
      dataQ[i] = q;
      // The synthetic data comes from the start values plus 0.01 mA noise, so the fit should
      // recover values close to those start values.
      dataI[i] = fit.calculateTest(q,0.01);
      q = q + dq;
    }
    fit.fit(dataQ,dataI);
    ArrayList<FitParameter> outputParameters = fit.getOutputParameters();
    System.out.println("Output Params");
    for(int i = 0; i < outputParameters.size(); i++) {
      FitParameter thisOne = outputParameters.get(i);
      System.out.println(thisOne.label+" "+thisOne.unit+" "+ thisOne.value);
    }
    System.out.println("RMS "+fit.getRMS()+" "+fit.getRMSUnit());
  }
}
