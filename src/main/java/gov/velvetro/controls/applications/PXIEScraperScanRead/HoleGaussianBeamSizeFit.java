/*
 * Fits scraper-scan beam current readings with a model in which the current is Ib times the
 * fraction of a round two-dimensional Gaussian beam (rms sigmab, centre xc) that passes a circular
 * hole of radius Rh, plus a fixed offset. Callers set start values and freeze flags with
 * setInputParameters, which runs initialize to rebuild the hole model and give each unfrozen
 * parameter a slot in the optimizer vector. fit then minimizes squared residuals with a Commons
 * Math simplex through FitFunction. getOutputParameters, getRMS and calculate read the fitted
 * state, and FitFunction and calculate share the outer fraction object.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.integration.IterativeLegendreGaussIntegrator;
import org.apache.commons.math3.analysis.integration.UnivariateIntegrator;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.MultiDirectionalSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.apache.commons.math3.special.Erf;

class HoleGaussianBeamSizeFit implements BeamSizeFit{
	/**
	 * Selectors for setOptimizeType; any other value falls back to Nelder-Mead.
	 */
	public static int NelderMeadSimplexType = 0;
	public static int MultiDirectionalSimplexType = 1;
	
	String labelRh = "Hole Radius";
	String unitRh = "mm";
	double Rh = 4.5;
	boolean fitableRh = false;
	boolean freezeRh = true;
	
	String labelBeamCurrentOffset = "Beam Current Offset";
	String unitBeamCurrentOffset = "mA";
	double beamCurrentOffset = -5.2;
	boolean fitableBeamCurrentOffset = false;
	boolean freezeBeamCurrentOffset = true;

	/**
	 * Ib, sigmab and xc hold the current or fitted values; the matching Start fields are what each
	 * fit restarts from.
	 */
	double Ib = - 5.;
	String labelIb = "Beam Current";
	String unitIb = "mA";
	double IbStart = - 5.;
	boolean fitableIb = true;
	boolean freezeIb = false;

	double sigmab = 1.;
	String labelSigmab = "Sigma";
	String unitSigmab = "mm";
	double sigmabStart = 1.;
	boolean fitableSigmab = true;
	boolean freezeSigmab = false;

	double xc = 35.;
	String labelXc = "Beam Center";
	String unitXc = "mm";
	double xcStart = 35.;
	boolean fitableXc = true;
	boolean freezeXc = false;

	int optimizeType = NelderMeadSimplexType;

	HoleGaussianBeamFraction fraction = null;
	/**
	 * Scale from scraper position to hole-frame coordinate; it stays 1 and is not offered as a
	 * parameter.
	 */
	double kc = 1.;

	Random random;
		
	/**
	 * Stays -1 until the first fit completes.
	 */
	double rms = -1.;
	String unitRMS = "mA";

	/**
	 * Slots of the free parameters in the optimizer vector, or -1 when frozen; set by initialize.
	 */
	int IbIndex = -1;
	int sigmabIndex = -1;
	int xcIndex = -1;
	int nParam;

	HoleGaussianBeamSizeFit(){
		random = new Random();
		initialize();
	}
		
	/**
	 * Returns five parameters in a fixed order (hole radius, offset, Ib, sigmab, xc) that
	 * setInputParameters reads back by position; Ib, sigmab and xc report their start values.
	 */
	public ArrayList<BeamSizeFitParameter> getInputParameters() {
		ArrayList<BeamSizeFitParameter> pl = new ArrayList<BeamSizeFitParameter>();
		pl.add( new BeamSizeFitParameter(new String(labelRh), new String(unitRh), Rh, fitableRh, freezeRh) );
		pl.add( new BeamSizeFitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset), beamCurrentOffset, fitableBeamCurrentOffset, freezeBeamCurrentOffset) );
		pl.add( new BeamSizeFitParameter(new String(labelIb), new String(unitIb), IbStart, fitableIb, freezeIb) );
		pl.add( new BeamSizeFitParameter(new String(labelSigmab), new String(unitSigmab), sigmabStart, fitableSigmab, freezeSigmab) );
		pl.add( new BeamSizeFitParameter(new String(labelXc), new String(unitXc), xcStart, fitableXc, freezeXc) );
		return pl;
	}
		
	/**
	 * Takes only the value of the first two entries, and value plus freeze flag of the last three;
	 * fitable flags are ignored. The list must hold at least five entries in getInputParameters
	 * order.
	 */
	public void setInputParameters(ArrayList<BeamSizeFitParameter> pl){
		Rh = pl.get(0).value;
		beamCurrentOffset = pl.get(1).value;

		BeamSizeFitParameter p = pl.get(2);
		IbStart = p.value;
		freezeIb = p.freeze;
		
		p = pl.get(3);
		sigmabStart = p.value;
		freezeSigmab = p.freeze;
		
		p = pl.get(4);
		xcStart = p.value;
		freezeXc = p.freeze;

		// Needed so that a new Rh reaches the hole model and the freeze flags reach the index map.
		initialize();
		return;
	}
	
	public void initialize(){
		fraction = new HoleGaussianBeamFraction(Rh);
		
		Ib = IbStart;
		sigmab = sigmabStart;
		xc = xcStart;
		
		IbIndex = -1;
		sigmabIndex = -1;
		xcIndex = -1;
		nParam = 0;
		
		// Slots are handed out in the order Ib, sigmab, xc, so freezing only sigmab gives IbIndex
		// 0, xcIndex 1 and nParam 2.
		if(!freezeIb){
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
		
		// With everything frozen the optimizer would get an empty vector, so all three are
		// unfrozen instead.
		if(nParam <= 0){
			nParam = 3;
			freezeIb = false;
			freezeSigmab = false;
			freezeXc = false;
			IbIndex = 0;
			sigmabIndex = 1;
			xcIndex = 2;
		}
		return;
	}

	public void setOptimizeType(int ot){
		if(ot != NelderMeadSimplexType && ot != MultiDirectionalSimplexType)ot = NelderMeadSimplexType;
		optimizeType = ot;
	}	
	
	public int fit(double[] scraperPosition, double[] beamCurrent) {
		Ib = IbStart;
		sigmab = sigmabStart;
		xc = xcStart;
		
		double[] beamCurrent2 = new double[beamCurrent.length];
		// The offset is removed so that the objective only has to match Ib times the hole
		// fraction.
		for(int i=0; i<beamCurrent2.length; i++)beamCurrent2[i] = beamCurrent[i] - beamCurrentOffset;
		
		// Frozen parameters enter FitFunction as fixed values; only the slots named by the indices
		// are overwritten at each evaluation.
		FitFunction fitFunction = new FitFunction(scraperPosition, beamCurrent2, Ib, sigmab, kc, xc, IbIndex, sigmabIndex, xcIndex);
		// Convergence thresholds are 1e-6 relative and absolute, and MaxEval below caps the run at
		// 1000 evaluations.
		SimplexOptimizer simplexOptimizer = new SimplexOptimizer(1.e-6, 1.e-6);
		
		double[] startPoint = new double[nParam];
		if(IbIndex >= 0)startPoint[IbIndex] = IbStart;
		if(sigmabIndex >= 0)startPoint[sigmabIndex] = sigmabStart;
		if(xcIndex >= 0)startPoint[xcIndex] = xcStart;
		
		InitialGuess initialGuess = new InitialGuess(startPoint);
		SimpleBounds simpleBounds = SimpleBounds.unbounded(nParam);
		MaxEval maxEval = new MaxEval(1000);
		
		NelderMeadSimplex neSimplex;
		MultiDirectionalSimplex multiDirectionalSimplex = null;
		
		PointValuePair pair;
		
        if(optimizeType == MultiDirectionalSimplexType){
        	multiDirectionalSimplex = new MultiDirectionalSimplex(nParam);
           	pair = simplexOptimizer.optimize(
        			maxEval, 
        			new ObjectiveFunction(fitFunction),
        			GoalType.MINIMIZE,
        			initialGuess,
        			multiDirectionalSimplex
           		);
        }else{
        	neSimplex = new NelderMeadSimplex(nParam);
           	pair = simplexOptimizer.optimize(
        			maxEval, 
        			new ObjectiveFunction(fitFunction),
        			GoalType.MINIMIZE,
        			initialGuess,
        			neSimplex
           		);
        }
           	
		double[] point = pair.getPoint();
		
		// Frozen parameters keep the start values copied in at the top of fit.
		if(IbIndex >= 0)Ib = point[IbIndex];
		if(sigmabIndex >= 0)sigmab = point[sigmabIndex];
		if(xcIndex >= 0)xc = point[xcIndex];
		
		// The minimum is a sum of squared residuals, so dividing by the point count and taking the
		// root gives the rms residual: a sum of 0.0201 over 201 points gives 0.01. An empty scan
		// gives 0/0, so NaN.
		rms = pair.getValue().doubleValue();
		rms = Math.sqrt(rms/scraperPosition.length);
		
		return 0;
	}

	/**
	 * Model value at scraper position x with the current parameters, offset added back. With the
	 * defaults at x = 0, the hole centre sits 35 mm from the beam, the fraction is near 0, and the
	 * result is about -5.2.
	 */
	public double calculate( double x){
		if(fraction == null)return 0.;
		return Ib*fraction.compute(x, kc, sigmab, xc) + beamCurrentOffset;
	}

	public double calculateTest( double x, double p1){
		if(fraction == null)return 0.;
		// p1 is the standard deviation of the added Gaussian noise.
		return Ib*fraction.compute(x, kc, sigmab, xc) + beamCurrentOffset + random.nextGaussian()*p1;
	}

	/**
	 * Central difference over a step of dx, or 0.1 when dx is 0; for x = 10 and dx = 0 it
	 * evaluates at 10.05 and 9.95 and divides the change by 0.1.
	 */
	public double calulateDerivative( double x, double dx){
		double delta;
		if(dx == 0.){
			delta = 0.1;
		}else{
			delta = dx;
		}
		double x1 = x + delta/2.;
		double y1 = calculate(x1);
		x1 = x - delta/2.;
		double y2 = calculate(x1);
		return (y1 - y2) / delta;
	}
		
	/**
	 * Same order as getInputParameters, but Ib, sigmab and xc carry the fitted values.
	 */
	public ArrayList<BeamSizeFitParameter> getOutputParameters() {
		ArrayList<BeamSizeFitParameter> pl = new ArrayList<BeamSizeFitParameter>();
		pl.add( new BeamSizeFitParameter( new String(labelRh), new String(unitRh), Rh, fitableRh, freezeRh) );
		pl.add( new BeamSizeFitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset), beamCurrentOffset, fitableBeamCurrentOffset, freezeBeamCurrentOffset) );
		pl.add( new BeamSizeFitParameter(new String(labelIb), new String(unitIb), Ib, fitableIb, freezeIb) );
		pl.add( new BeamSizeFitParameter(new String(labelSigmab), new String(unitSigmab), sigmab, fitableSigmab, freezeSigmab) );
		pl.add( new BeamSizeFitParameter(new String(labelXc), new String(unitXc), xc, fitableXc, freezeXc) );
		return pl;
	}	
	
	public double getRMS(){
		return rms;
	}
	
	public String getRMSUnit(){
		return new String(unitRMS);

	}
	
	public int getFitType(){
		return 3;
	}
	
	public String getFitTypeDescription(){
		return new String("Hole Gaussian");
	}

	public String toString(){
		return getFitTypeDescription();
	}
	
	public static void main(String[] args) {
		
		double xstart, xstop, xstep;
		
		// Self-test that builds data from the model at the start values, adds noise, fits, and
		// prints the inputs, outputs and rms; because the fit starts at the values that made the
		// data, the outputs should land close to them.
		BeamSizeFit beamSizeFit = new HoleGaussianBeamSizeFit();
		
		ArrayList<BeamSizeFitParameter> pl = beamSizeFit.getInputParameters();
		System.out.println("Input Params");
		for(int idx=0; idx<pl.size(); idx++){
			BeamSizeFitParameter p = pl.get(idx);
			System.out.println(p.label + " " + p.unit + " " + p.value);
		}
		System.out.println(" ");

		xstart = 0.;
		xstop = 20.;
		xstep = 0.1;
		// The +1 counts both ends of the range; the positions below grow by repeated addition of
		// the step.
		int nPoints = (int) ((xstop - xstart)/xstep + 1.);
		double[] scraperPosition = new double[nPoints];
		double[] beamCurrent = new double[nPoints];
		
		double xs = xstart;
		for(int i=0; i<nPoints; i++){
			scraperPosition[i] = xs;
			beamCurrent[i] = beamSizeFit.calculateTest(xs, 0.01); //Add Gaussian noise with RMS of 0.01 
			xs += xstep;
		}
		
		beamSizeFit.fit(scraperPosition, beamCurrent);
		
		pl = beamSizeFit.getOutputParameters();
		System.out.println("Output Params");
		for(int i=0; i<pl.size(); i++){
			BeamSizeFitParameter p = pl.get(i);
			System.out.println(p.label + " " + p.unit + " " + p.value);
		}
		
		System.out.println("RMS " + beamSizeFit.getRMS() + " " + beamSizeFit.getRMSUnit());
	}



	/**
	 * Objective for the simplex, holding copies of the scan data plus the fixed parameter values.
	 */
	class FitFunction implements MultivariateFunction {
		
		double[] scraperPosition;
		double[] beamCurrent;
		double Ib;
		double sigmab;
		double kc;
		double xc;
		int IbIndex;
		int sigmabIndex;
		int xcIndex;
		
		/**
		 * Both arrays are copied up to beamCurrent's length, so scraperPosition must be at least
		 * that long.
		 */
		FitFunction(double[] scraperPosition, double[]beamCurrent, double Ib, double sigmab, double kc, double xc, int IbIndex, int sigmabIndex, int xcIndex){
			this.scraperPosition = new double[scraperPosition.length];
			this.beamCurrent = new double[beamCurrent.length];
			for(int i=0; i<this.beamCurrent.length; i++){
				this.scraperPosition[i] = scraperPosition[i];
				this.beamCurrent[i] = beamCurrent[i];
			}
			this.Ib = Ib;
			this.sigmab = sigmab;
			this.kc = kc;
			this.xc = xc;
			this.IbIndex = IbIndex;
			this.sigmabIndex = sigmabIndex;
			this.xcIndex = xcIndex;
		}

		/**
		 * Returns the plain sum of squared residuals against the offset-free currents, despite the
		 * local name; fit turns it into an rms.
		 */
		public double value(double[] point){
			double rms = 0;
			double result;

			if(IbIndex >= 0)Ib = point[IbIndex];
			if(sigmabIndex >= 0)sigmab = point[sigmabIndex];
			if(xcIndex >= 0)xc = point[xcIndex];
			
			for(int i=0; i<beamCurrent.length; i++){
				result = beamCurrent[i] - Ib*fraction.compute(scraperPosition[i], kc, sigmab, xc);
				rms += result*result;
			}
			return rms;
		}
		
	}
	
	/**
	 * Computes the hole transmission by one-dimensional Gauss-Legendre integration across the
	 * hole, with the other direction handled in closed form by erf.
	 */
	class HoleGaussianBeamFraction{
		UnivariateIntegrator integrator;
		BeamFractionIntegrand integrand;
		double sqrt2Factor;
		double piFactor;
		double Rh;

		HoleGaussianBeamFraction(double Rh){
			this.Rh = Rh;
			integrand = new BeamFractionIntegrand(Rh);
			// integrator is still null here, so a new integrator with 5-point rules and 1e-4
			// relative and absolute accuracy is always built.
			if(integrator == null){
				integrator = new IterativeLegendreGaussIntegrator(5, 1.e-4, 1.e-4);	
			}
			this.integrator = integrator;
			piFactor = Math.sqrt(1./Math.PI);
			sqrt2Factor = 1./Math.sqrt(2.);
		}

		/**
		 * Returns 1/sqrt(pi) times the integral of exp(-t²)·erf(half-chord), with t the beam
		 * coordinate scaled by 1/(sqrt2·sigmab). For xr = 0 this equals 1 - exp(-Rh²/(2·sigmab²));
		 * Rh 4.5 and sigmab 1 give about 0.99996.
		 */
		double compute(double xb, double kc, double sigmab, double xc){
			double xr = kc*xb - xc;
			double sf = 1.e-15;
			// A tiny or negative sigmab is replaced by 1.6e-15 so that sf stays finite.
			if(sigmab < sf)sigmab = 1.6e-15;
			sf = sqrt2Factor/sigmab;
			integrand.setParameters(xr, sf);
			// The limits are where the hole coordinate reaches -Rh and +Rh, so tp in the integrand
			// runs from -Rh·sf to Rh·sf and the half-chord vanishes at both ends.
			double lowerLimit = (-Rh - xr)*sf;
			double upperLimit = (Rh - xr)*sf;
			// Allows up to 1,000,000 integrand evaluations.
			double fraction = integrator.integrate(1000000, integrand, lowerLimit, upperLimit);
			return fraction*piFactor;
		}

		/**
		 * Holds the offset and scale that compute sets before each integration; one instance is
		 * reused by every compute call.
		 */
		class BeamFractionIntegrand implements UnivariateFunction{

			double x = 1.; 
			double Rh;
			double sigmabFactor = 1.;

			BeamFractionIntegrand(double Rh){
				this.Rh = Rh;
			}

			void setParameters(double x, double sf){
				sigmabFactor = sf;
				this.x = x;
			}

			public double value(double t) {
				double tp = t + x*sigmabFactor;
				// ta is the half-chord of the hole at this t in the same scaled units, so erf(ta)
				// is the Gaussian share along the other axis inside the hole.
				double ta = Math.sqrt(Rh*Rh*sigmabFactor*sigmabFactor - tp*tp);
				return Math.exp(-t*t)*Erf.erf(ta);
			}

		}


	}

	
	
}
