package gov.velvetro.controls.applications.PXIEScraperScan;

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
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.AbstractSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.MultiDirectionalSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.apache.commons.math3.special.Erf;

/**
 * Calculate beam current using an Edge Gaussian fraction function:
 * 
 * fraction = 1.0 - 0.5*Erfc(directionScale*(x-xc)/(sqrt(2)*sigma))
 * 
 *
 */
class EdgeGaussianBeamSizeFit implements BeamSizeFit{

	// beam current offset
	
	String labelBeamCurrentOffset = "Beam Current Offset";
	String unitBeamCurrentOffset = "mA";
	
	double beamCurrentOffset = 0.0;
	boolean fitableBeamCurrentOffset = false;
	boolean freezeBeamCurrentOffset = true;
	
	
	// beam direction scale factor
	
	String labelDirectionScale = "Directional Scale Factor";
	String unitDirectionScale = "";
	
	double directionScale = 1.0;
	boolean fitableDirectionScale = false;
	boolean freezeDirectionScale = true;
	
	
	// Ib - total beam current
	
	double Ib = -2.0;
	
	String labelIb = "Beam Current";
	String unitIb = "mA";
	
	double IbStart = -2.0;
	boolean fitableIb = true;
	boolean freezeIb = false;
	
	
	// sigmab - fit parameter (assuming the beam profile is Gaussian)
	
	double sigmab = 1.0;
	
	String labelSigmab = "Sigma";
	String unitSigmab = "mm";
	
	double sigmabStart = 1.0;
	boolean fitableSigmab = true;
	boolean freezeSigmab = false;
	
	
	// xc - beam center
	
	double xc = 10.0;
	
	String labelXc = "Beam Center";
	String unitXc = "mm";
	
	double xcStart = 10.0;
	boolean fitableXc = true;
	boolean freezeXc = false;
	
	
	// simplex optimization type
	static public int NelderMeadSimplexType = 0;
	static public int MultiDirectionalSimplexType = 1;
	int optimizeType = NelderMeadSimplexType;
	
	EdgeGaussianBeamFraction fraction = null;
	
	double rms = -1.0;
	String unitRMS = "mA";
	
	// index of parameters that will fit
	int IbIndex = -1;
	int sigmabIndex = -1;
	int xcIndex = -1;
	
	int nParam;
	
	Random random = new Random();
	
	
	EdgeGaussianBeamSizeFit(){
		initialize();
	}

	/**
	 * @return the list of input parameters 
	 */
	public ArrayList<BeamSizeFitParameter> getInputParameters(){
		
		ArrayList<BeamSizeFitParameter> list = new ArrayList<BeamSizeFitParameter>();
		
		list.add(new BeamSizeFitParameter(
				new String(labelBeamCurrentOffset),
				new String(unitBeamCurrentOffset),
				beamCurrentOffset,
				fitableBeamCurrentOffset,
				freezeBeamCurrentOffset));
		
		list.add(new BeamSizeFitParameter(
				new String(labelDirectionScale),
				new String(unitDirectionScale),
				directionScale,
				fitableDirectionScale,
				freezeDirectionScale));
		
		list.add(new BeamSizeFitParameter(
				new String(labelIb),
				new String(unitIb),
				IbStart,
				fitableIb,
				freezeIb));
		
		list.add(new BeamSizeFitParameter(
				new String(labelSigmab),
				new String(unitSigmab),
				sigmabStart,
				fitableSigmab,
				freezeSigmab));
		
		list.add(new BeamSizeFitParameter(
				new String(labelXc),
				new String(unitXc),
				xcStart,
				fitableXc,
				freezeXc));
		
		return list;
	}
	
	
	/**
	 * @param list - the new values of the input parameters. values of every parameter
	 * are updated, even for the parameters that were not changed.
	 */
	public void setInputParameters(ArrayList<BeamSizeFitParameter> list){
		
		// The list is read by position and must follow the order of getInputParameters. Only value
		// is taken for the offset and the direction scale, and their freeze flags are ignored.
		beamCurrentOffset = list.get(0).value;
		directionScale = list.get(1).value;
		// Any value is collapsed to a sign, +1 or -1, and zero counts as +1.
		if(directionScale >= 0.0){
			directionScale = 1.0;
		}
		else{
			directionScale = -1.0;
		}
		BeamSizeFitParameter par;
		par = list.get(2);
		IbStart = par.value;
		freezeIb = par.freeze;
		
		par = list.get(3);
		sigmabStart = par.value;
		freezeSigmab = par.freeze;
		
		par = list.get(4);
		xcStart = par.value;
		freezeXc = par.freeze;
		
		// Rebuilds the fraction with the new direction and resets Ib, sigmab and xc to their start
		// values, which discards any earlier fit result.
		initialize();
	}
	
	
	
	/**
	 * initialize fitting parameters from model parameters
	 */
	public void initialize(){
		fraction = new EdgeGaussianBeamFraction(directionScale);
		Ib = IbStart;
		sigmab = sigmabStart;
		xc = xcStart;
		
		
		// some parameters may be kept fixed during fitting
		IbIndex = -1;
		sigmabIndex = -1;
		xcIndex = -1;
		nParam = 0;
		if(!freezeIb){
			// Fitted parameters get compact indices in the order Ib, sigmab, xc. For example, with
			// Ib frozen, sigmab gets 0, xc gets 1 and nParam is 2.
			IbIndex = nParam;
			nParam++;
		}
		if(!freezeSigmab){
			sigmabIndex = nParam;
			nParam++;
		}
		if(!freezeXc){
			xcIndex = nParam;
			nParam++;
		}
		// in case all parameters are frozen
		if(nParam <= 0){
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
	 * @param type - optimization type, i.e. NelderMeadSimplex or MultiDirectionalSimplex
	 */
	public void setOptimizeType(int type){
		// Any unknown type falls back to Nelder-Mead.
		if( type != NelderMeadSimplexType && type != MultiDirectionalSimplexType) type = NelderMeadSimplexType;
		optimizeType = type;
	}
	
	
	
	/**
	 * @param position - array of the scraper plate scan positions
	 * @param beamCurrent - array of the scraper beam current measurements
	 * @return error code: 0 means success
	 */
	public int fit(double[] position, double[] beamCurrent){
			
		// set fit starting parameters

		Ib = IbStart;
		sigmab = sigmabStart;
		xc = xcStart;

		// take beamCurrentOffset into account
		
		double[] current = new double[beamCurrent.length];
		for(int i=0; i<current.length; i++){
			// The offset is removed here and never fitted. calculate() adds it back.
			current[i] = beamCurrent[i] - beamCurrentOffset;
		}

		// beamFitFunction is org.apache.commons.math3.analysis.MultivariateFunction,
		// the function that has to be minimized by the simplex method
		FitFunction beamFitFunction = new FitFunction(position,current,Ib,sigmab,xc,IbIndex,sigmabIndex,xcIndex);

		// setup simplex optimizer
		SimplexOptimizer optimizer = new SimplexOptimizer(1.0e-6, 1.0e-6);
		
		// set up starting point
		double startPoint[] = new double[nParam];
		// Only fitted parameters get a slot in the start point. Frozen ones stay at their start
		// values, because fit() reset them above.
		if(IbIndex >= 0) startPoint[IbIndex] = IbStart;
		if(sigmabIndex >= 0) startPoint[sigmabIndex] = sigmabStart;
		if(xcIndex >= 0) startPoint[xcIndex] = xcStart;
		InitialGuess initialGuess = new InitialGuess(startPoint);
		
		// simple bounds
		SimpleBounds bounds = SimpleBounds.unbounded(nParam);
		
		// maximum number of iterations
		MaxEval maxEval = new MaxEval(1000);

		// NelderMead or MultiDirectional simplex type
		
		AbstractSimplex	simplex = null;
		if(optimizeType == MultiDirectionalSimplexType){
			simplex = new  MultiDirectionalSimplex(nParam);
		}
		else{
			simplex = new  NelderMeadSimplex(nParam);
		}
		
		ObjectiveFunction objectiveFunction = new ObjectiveFunction(beamFitFunction); 
		
		
		// run the simplex optimizer
		PointValuePair optimumPoint = optimizer.optimize(
				maxEval,
				objectiveFunction, 
				GoalType.MINIMIZE, 
				initialGuess,
				simplex);
				
		
		// get the fit result
		double[] fitParameters = optimumPoint.getPoint();
		
		if(IbIndex >= 0) Ib = fitParameters[IbIndex];
		if(sigmabIndex >= 0) sigmab = fitParameters[sigmabIndex];
		if(xcIndex >= 0) xc = fitParameters[xcIndex];
		
		rms = optimumPoint.getValue();
		// The optimum is a sum of squared residuals, so this is the root mean square residual. For
		// example, a sum of 0.04 over 4 points gives 0.1 mA. An empty scan gives 0/0, which is
		// NaN.
		rms = Math.sqrt(rms/position.length);
		
		// Always returns 0 when optimize() returns. Failures surface only as exceptions.
		return 0;
	}
	

	/**
	 * @param position - the scraper plate position
	 * @return the calculated beam current for for the scraper plate position provided
	 */
	public double calculate(double position){
		
		// The constructor calls initialize(), so fraction is set on any constructed instance.
		if(fraction == null) return 0.0;
		
		// add beam current offset
		
		return Ib*fraction.compute(position, sigmab, xc) + beamCurrentOffset;
	}
	

	/**
	 * @param position - the scraper plate position
	 * @param rms - the standard deviation of the Gaussian noise added to the result
	 * @return the calculated beam current for for the scraper plate position provided plus a random noise
	 */
	public double calculateTest(double position, double rms){
		if(fraction == null) return 0.0;
		
		return Ib*fraction.compute(position, sigmab, xc) + beamCurrentOffset + rms*random.nextGaussian();
	}
	

	/**
	 * @param position - the scraper plate position
	 * @param step - the scraper plate step
	 * @return the derivative of the calculated beam current where the scraper plate position provided
	 */
	public double calulateDerivative(double position, double step){
		// A zero step would divide by zero, so it is replaced by 0.1. This is a central
		// difference: with step 0.1 it samples at position ±0.05.
		if(step == 0.0) step = 0.1;
		double step_2 = step/2.0;
		
		return (calculate(position+step_2) - calculate(position-step_2))/step;
	}
	
	/**
	 * @return the list of output parameters 
	 */
	public ArrayList<BeamSizeFitParameter> getOutputParameters(){
		
		ArrayList<BeamSizeFitParameter> list = new ArrayList<BeamSizeFitParameter>();
		
		list.add(new BeamSizeFitParameter(
				new String(labelBeamCurrentOffset),
				new String(unitBeamCurrentOffset),
				beamCurrentOffset,
				fitableBeamCurrentOffset,
				freezeBeamCurrentOffset));
		
		list.add(new BeamSizeFitParameter(
				new String(labelDirectionScale),
				new String(unitDirectionScale),
				directionScale,
				fitableDirectionScale,
				freezeDirectionScale));
		
		
		list.add(new BeamSizeFitParameter(
				new String(labelIb), 
				new String(unitIb),
				Ib,
				fitableIb,
				freezeIb));
		
		list.add(new BeamSizeFitParameter(
				new String(labelSigmab),
				new String(unitSigmab),
				sigmab,
				fitableSigmab,
				freezeSigmab));
		
		list.add(new BeamSizeFitParameter(
				new String(labelXc),
				new String(unitXc),
				xc,
				fitableXc,
				freezeXc));
		
		return list;
	}

	
	/**
	 * @return the rms of the fit
	 */
	public double getRMS(){
		return rms;
	}
	
	/**
	 * @return the rms unit
	 */
	public String getRMSUnit(){
		return new String(unitRMS);
	}

	/**
	 * @return a number defining the fit type
	 */
	public int getFitType(){
		return 1;
	}
	
	/**
	 * @return a description of the fit type
	 */
	public String getFitTypeDescription(){
		return new String("Edge Gaussian");
	}
	
	/**
	 * @return a description of the fit type
	 */
	public String toString(){
		return getFitTypeDescription();
	}
	
	
	/**
	 * Fraction of the beam current seen at a scraper position for an edge Gaussian profile
	 */
	class  EdgeGaussianBeamFraction{
	
		double sqrt2Factor;
		double directionScale;
		
		EdgeGaussianBeamFraction(double directionScale){
			this.directionScale = directionScale;
			sqrt2Factor = 1.0/Math.sqrt(2.0);
		}
		
		// calculate beam current fraction at position x,
		// center of the beam is at xc
		
		double compute(double x, double sigma, double xc){
			// With directionScale +1 the fraction rises from 0 to 1 as x passes xc, and is 0.5 at
			// x == xc. At x - xc = sigma it is 1 - 0.5*erfc(1/sqrt(2)), about 0.841. A
			// directionScale of -1 mirrors the edge.
			double fraction = 1.0 - 0.5*Erf.erfc((x-xc)*directionScale*sqrt2Factor/sigma);
			return fraction;
		}
	}
	
	/** 
	 * @param args - Test EdgeGaussianBeamSizeFit
	 */

	public static void main(String[] args) {
		
		BeamSizeFit mod = new EdgeGaussianBeamSizeFit();
		
		ArrayList<BeamSizeFitParameter>  param = mod.getInputParameters();
		System.out.println("Input Params");
		BeamSizeFitParameter p;
		for(int i=0; i<param.size(); i++){
			p = param.get(i);
			System.out.println(p.label + " " + p.unit + " " + p.value);
		}
		System.out.println(" ");
		
		double xmin = 0.0;
		double xmax = 20.0;
		double dx = 0.1;
		// The +1 counts both end points: 20/0.1 + 1 gives 201 samples from 0 to 20.
		int n = (int)((xmax - xmin)/dx + 1.0);
		double[] scanPosition = new double[n];
		double[] beamCurrent = new double[n];

		// generate fake data
		
		double x = xmin;
		for (int i = 0; i < n; i++) {
			scanPosition[i] = x;
			// The test data come from the default start parameters, so the fit starts at the true
			// values.
			beamCurrent[i] = mod.calculateTest(x,0.01); // fake values of beam current with a random noise
			x += dx;
		}
		
		mod.fit(scanPosition, beamCurrent);
		
		ArrayList<BeamSizeFitParameter>  params = mod.getOutputParameters();
		System.out.println("Output Params");
		for(int i=0; i<params.size(); i++){
			p = params.get(i);
			System.out.println(p.label + " " + p.unit + " " + p.value);
		}
		System.out.println("RMS " + mod.getRMS() + " " + mod.getRMSUnit());

	}

	
	
	// class FitFunction implements org.apache.commons.math3.analysis.MultivariateFunction,
	// the function that has to be minimized by the simplex method
	
	class FitFunction implements MultivariateFunction{
	
		double[] scraperPosition;
		double[] beamCurrent;
		
		double Ib;
		double sigmab;
		double xc;
		
		// index of parameters that will be fit
		int IbIndex;
		int sigmabIndex;
		int xcIndex;

		FitFunction(double[] scraperPosition, double[] beamCurrent, double Ib, double sigmab, double xc, int IbIndex, int sigmabIndex, int xcIndex){

			this.scraperPosition = new double[scraperPosition.length];
			this.beamCurrent = new double[beamCurrent.length];
			// The loop runs to beamCurrent.length, so position must be at least as long as
			// beamCurrent.
			for(int i=0; i<beamCurrent.length; i++){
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

		public double value(double[] param){

			// if some parameters are fixed update parameters only for those
			// that will have to be fit
			
			if(IbIndex >= 0) Ib = param[IbIndex];
			if(sigmabIndex >= 0) sigmab = param[sigmabIndex];
			if(xcIndex >= 0) xc = param[xcIndex];
			
			double err2 = 0.0;
			double err = 0.0;
			for(int i=0; i<beamCurrent.length; i++){
				// difference between the measured current and the model at scraperPosition
				err =  beamCurrent[i] - Ib*(fraction.compute(scraperPosition[i], sigmab, xc));
				err2 += err*err;
			}
			return err2;
		}

	}



}
