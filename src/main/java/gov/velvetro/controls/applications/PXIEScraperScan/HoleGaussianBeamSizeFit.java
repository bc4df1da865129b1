/*
 * Fits a model of scraper-scan data, measured current against scraper position, in which the
 * current is Ib times the fraction of a round two-dimensional Gaussian of width sigmab, centered
 * at xc, that lies inside a circle of radius Rh, plus a fixed offset. setInputParameters loads
 * starting values and freeze flags, and initialize then gives each unfrozen parameter of Ib,
 * sigmab and xc a slot in the optimizer vector. fit subtracts the offset and minimizes the summed
 * squared residuals of FitFunction with a Commons Math simplex optimizer. It then copies the
 * fitted values back and stores a per-point rms. Both fitting and calculate share one
 * HoleGaussianBeamFraction, which integrates numerically with Legendre-Gauss quadrature.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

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

class HoleGaussianBeamSizeFit implements BeamSizeFit {
	
	/**
	 * Codes accepted by setOptimizeType; any other value falls back to Nelder-Mead.
	 */
	public static int NelderMeadSimplexType = 0;
	public static int MultiDirectionalSimplexType = 1;
	
	/**
	 * Each parameter is a label, unit, value, fitable flag and freeze flag; Rh and the offset stay
	 * frozen and never enter the optimizer.
	 */
	String labelRh = "Hole Radius";
	String unitRh = "mm";
	double Rh = 9.0;
	boolean fitableRh = false;
	boolean freezeRh = true;
	
	String labelBeamCurrentOffset = "Beam Current Offset";
	String unitBeamCurrentOffset = "mA";
	double beamCurrentOffset = 0.0;
	boolean fitableBeamCurrentOffset = false;
	boolean freezeBeamCurrentOffset = true;
	
	/**
	 * Ib holds the current or fitted value, while IbStart is the initial guess that fit and
	 * initialize reset Ib to; sigmab and xc follow the same pattern.
	 */
	double Ib = -2.0;
	String labelIb = "Beam Current";
	String unitIb = "mA";
	double IbStart = -2.0;
	boolean fitableIb = true;
	boolean freezeIb = false;
	
	double sigmab = 1.0;
	String labelSigmab = "Sigma";
	String unitSigmab = "mm";
	double sigmabStart = 1.0;
	boolean fitableSigmab = true;
	boolean freezeSigmab = false;
	
	double xc = 10.0;
	String labelXc = "Beam Center";
	String unitXc = "mm";
	double xcStart = 10.0;
	boolean fitableXc = true;
	boolean freezeXc = false;
	
	int optimizeType = NelderMeadSimplexType;
	
	/**
	 * Rebuilt in initialize so that it always uses the current Rh.
	 */
	HoleGaussianBeamFraction fraction = null;
	/**
	 * Multiplies the scraper position inside compute, as kc*x - xc; it is fixed at 1.0 here.
	 */
	double kc = 1.0;
	
	/**
	 * Stays at -1 until fit has run.
	 */
	double rms = -1.0;
	String unitRMS = "mA";
	
	/**
	 * Slot of each parameter in the optimizer point; -1 means the parameter is frozen and keeps
	 * its start value.
	 */
	int IbIndex = -1;
	int sigmabIndex = -1;
	int xcIndex = -1;
	int nParam ;
	/**
	 * Unseeded, so the test noise differs on every run.
	 */
	Random random = new Random();
	
		
		HoleGaussianBeamSizeFit(){
			initialize();
		}
		
		/**
		 * The list order, Rh, offset, Ib, sigma, center at indices 0 to 4, is the order
		 * setInputParameters reads back.
		 */
		public ArrayList<BeamSizeFitParameter> getInputParameters(){
			ArrayList<BeamSizeFitParameter> a = new ArrayList<BeamSizeFitParameter>();
			a.add(new BeamSizeFitParameter(new String(labelRh), new String(unitRh), Rh, fitableRh, freezeRh)); // 0
			a.add(new BeamSizeFitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset), beamCurrentOffset, fitableBeamCurrentOffset, freezeBeamCurrentOffset)); // 1
			a.add(new BeamSizeFitParameter(new String(labelIb), new String(unitIb), IbStart, fitableIb, freezeIb)); // 2
			a.add(new BeamSizeFitParameter(new String(labelSigmab), new String(unitSigmab), sigmabStart, fitableSigmab, freezeSigmab)); // 3
			a.add(new BeamSizeFitParameter(new String(labelXc), new String(unitXc), xcStart, fitableXc, freezeXc)); // 4
			return a;
		}
		
		/**
		 * Only the values of Rh and the offset are taken; for Ib, sigma and center the freeze
		 * flags are also read, and initialize then rebuilds the fraction and the slots.
		 */
		public void setInputParameters(ArrayList<BeamSizeFitParameter> a){
			Rh = (a.get(0)).value;
			beamCurrentOffset = (a.get(1)).value;
			BeamSizeFitParameter in = a.get(2);
			IbStart = in.value;
			freezeIb = in.freeze;
			in = a.get(3); 
			sigmabStart = in.value;
			freezeSigmab = in.freeze;
			in = a.get(4);
			xcStart = in.value;
			freezeXc = in.freeze;
			initialize();
		}
		
		/**
		 * Slots are numbered in the order Ib, sigmab, xc. With only Ib frozen, sigmabIndex becomes
		 * 0, xcIndex 1 and nParam 2.
		 */
		public void initialize(){
			fraction = new HoleGaussianBeamFraction(Rh);
			Ib = IbStart;
			sigmab = sigmabStart;
			xc = xcStart;		
			IbIndex = -1;
			sigmabIndex = -1;
			xcIndex = -1;
			nParam = 0;
			if(!freezeIb) IbIndex = nParam++;
			if(!freezeSigmab) sigmabIndex = nParam++;
			if(!freezeXc) xcIndex = nParam++;
			// if all params are frozen, then fit all of them
			if(nParam <= 0){
				// Keeps the simplex dimension above zero.
				nParam = 3;
				freezeIb = false;	
				freezeSigmab = false;
				freezeXc = false;
				IbIndex = 0;
				sigmabIndex = 1;
				xcIndex = 2;
			}
		}
	
		public void setOptimizeType(int it){
			// For example, 5 becomes NelderMeadSimplexType.
			if(it != NelderMeadSimplexType && it != MultiDirectionalSimplexType) it = NelderMeadSimplexType;
			optimizeType = it;
		}
	
		/**
		 * Always returns 0. Frozen parameters are not in the optimizer point, so they keep the
		 * start values set here, and the same values seed FitFunction.
		 */
		public int fit(double[] scraperPosition, double[] beamCurrent){
			Ib = IbStart;
			sigmab = sigmabStart;
			xc = xcStart;		
			
			// remove the beam current offset
			double[] beamCurrent0 = new double[beamCurrent.length];
			for(int i = 0; i < beamCurrent0.length; i++){
				beamCurrent0[i] = beamCurrent[i] - beamCurrentOffset;
			}
			
			// set up the objectives function and optimizer
			FitFunction ii = new FitFunction(scraperPosition, beamCurrent0, Ib, sigmab, kc, xc, IbIndex, sigmabIndex, xcIndex);
			// relative and absolute tolerance
			SimplexOptimizer optimizer = new SimplexOptimizer(1e-6, 1e-6);
			
			// initial guess
			double[] startPoint = new double[nParam];
			// Each unfrozen start value goes into its own slot, matching how FitFunction.value
			// reads the point.
			if(IbIndex >= 0) startPoint[IbIndex] = IbStart;	
			if(sigmabIndex >= 0) startPoint[sigmabIndex] = sigmabStart;	
			if(xcIndex >= 0) startPoint[xcIndex] = xcStart;	
			InitialGuess initialGuess = new InitialGuess(startPoint);
			
			// bounds, not passed to the optimizer
			SimpleBounds bounds = SimpleBounds.unbounded(nParam);
			
			// max evaluations
			MaxEval maxEval = new MaxEval(1000);
			
			NelderMeadSimplex nmSimplex = null;
			MultiDirectionalSimplex mdSimplex = null;
			// Only the simplex that matches optimizeType is built; the same test below picks which
			// one is passed to optimize.
			if(optimizeType == MultiDirectionalSimplexType){
				mdSimplex = new MultiDirectionalSimplex(nParam);
			}else{
				nmSimplex = new NelderMeadSimplex(nParam);
			}
			ObjectiveFunction objectiveFunction = new ObjectiveFunction(ii);
			
			PointValuePair optimum = null;
			if(optimizeType == MultiDirectionalSimplexType){
				optimum = optimizer.optimize(maxEval, objectiveFunction, GoalType.MINIMIZE, initialGuess, mdSimplex);
			}else{
				optimum = optimizer.optimize(maxEval, objectiveFunction, GoalType.MINIMIZE, initialGuess, nmSimplex);
			}
			
			double[] result = optimum.getPoint();
			
			// copy fitted values
			if(IbIndex >= 0) Ib = result[IbIndex];
			// Frozen parameters keep the start values set at the top of fit.
			if(sigmabIndex >= 0) sigmab = result[sigmabIndex];
			if(xcIndex >= 0) xc = result[xcIndex];
			
			// result is the sum of squares, calculate rms per measurement
			rms = optimum.getValue();
			// The optimum value is the sum of squared residuals; for example, 0.04 over 4 points
			// gives sqrt(0.01) = 0.1 mA.
			rms = Math.sqrt(rms/scraperPosition.length);
			
			return 0;
		}

		/**
		 * Adds back the offset that fit subtracted before fitting.
		 */
		public double calculate(double x){
			if(fraction == null) return 0.0;
			return(Ib*fraction.compute(x, kc, sigmab, xc) + beamCurrentOffset);
		}
		
		/**
		 * Adds Gaussian noise of standard deviation rms to calculate's value, to make synthetic
		 * data.
		 */
		public double calculateTest(double x, double rms){
			if(fraction == null) return 0.0;
			return(Ib*fraction.compute(x, kc, sigmab, xc) + beamCurrentOffset + random.nextGaussian()*rms);
		}
		
		/**
		 * Central difference: with step 0.2 it evaluates at x-0.1 and x+0.1 and divides by 0.2. A
		 * zero step becomes 0.1 so there is no division by zero.
		 */
		public double calulateDerivative(double x, double step){
			if(step == 0.0) step = 0.1;
			return((calculate(x + step/2.0) - calculate(x - step/2.0))/step);
		}
		
		/**
		 * Same order as getInputParameters, but it reports fitted Ib, sigmab and xc in place of
		 * the start values.
		 */
		public ArrayList<BeamSizeFitParameter> getOutputParameters(){
			ArrayList<BeamSizeFitParameter> a = new ArrayList<BeamSizeFitParameter>();
			a.add(new BeamSizeFitParameter(new String(labelRh), new String(unitRh), Rh, fitableRh, freezeRh)); 
			a.add(new BeamSizeFitParameter(new String(labelBeamCurrentOffset), new String(unitBeamCurrentOffset), beamCurrentOffset, fitableBeamCurrentOffset, freezeBeamCurrentOffset)); 
			a.add(new BeamSizeFitParameter(new String(labelIb), new String(unitIb), Ib, fitableIb, freezeIb)); 
			a.add(new BeamSizeFitParameter(new String(labelSigmab), new String(unitSigmab), sigmab, fitableSigmab, freezeSigmab));
			a.add(new BeamSizeFitParameter(new String(labelXc), new String(unitXc), xc, fitableXc, freezeXc));
			return a;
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
		
		/**
		 * Builds synthetic data from the default start values with 0.01 mA noise, fits it, and
		 * prints the inputs and outputs so they can be compared.
		 */
		public static void main(String[] args) {
			HoleGaussianBeamSizeFit gb = new HoleGaussianBeamSizeFit();
			ArrayList<BeamSizeFitParameter> inParams = gb.getInputParameters();
			System.out.println("Input Params");
			for(int i = 0; i < inParams.size(); i++) {
				BeamSizeFitParameter bb =  inParams.get(i);
				System.out.println(bb.label + " " + bb.unit + " " + bb.value);
			}
			System.out.println(" ");
			
			double rms = 0.01;
			double xStart = 0.0;
			double xEnd = 20.0;
			double xInc = 0.1;
			// (20 - 0)/0.1 + 1 gives 201 samples. Positions come from repeated addition, so they
			// may drift slightly from exact multiples of 0.1.
			int num = (int) ((xEnd - xStart)/xInc + 1.0);
			double[] xData = new double[num];
			double[] iData = new double[num];
			double xx = xStart;
			for(int i = 0; i < num; i++){
				xData[i]= xx;
				iData[i] = gb.calculateTest(xx, rms);
				xx += xInc;
			}
			gb.fit(xData, iData);
			
			ArrayList<BeamSizeFitParameter> outParams = gb.getOutputParameters();
			System.out.println("Output Params");
			for(int i = 0; i < outParams.size(); i++) {
				BeamSizeFitParameter bb =  outParams.get(i);
				System.out.println(bb.label + " " + bb.unit + " " + bb.value);
			}
			System.out.println("RMS " + gb.getRMS() + " " + gb.getRMSUnit());
		}
	
		/**
		 * The objective function: the sum of squared differences between offset-free currents and
		 * the model for one optimizer point.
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
			 * Both arrays are copied up to beamCurrent.length, so scraperPosition must be at least
			 * that long. The parameter values given here serve frozen parameters.
			 */
			FitFunction(double[] scraperPosition, double[] beamCurrent, double Ib, double sigmab, double kc, double xc, int IbIndex, int sigmabIndex, int xcIndex){
				this.scraperPosition = new double[scraperPosition.length];
				this.beamCurrent = new double[beamCurrent.length];
				for(int i = 0; i < beamCurrent.length; i++){
					this.scraperPosition[i] = scraperPosition[i];
					this.beamCurrent[i] = beamCurrent[i];
				}
				this.Ib = Ib;
				this.sigmab = sigmab;
				this.kc = kc;
				this.xc = xc;
				this.IbIndex= IbIndex;
				this.sigmabIndex = sigmabIndex;
				this.xcIndex = xcIndex;
			}
			
			/**
			 * Only parameters with a slot are overwritten; the others keep their constructor
			 * values.
			 */
			public double value(double[] point) {
				if(IbIndex >= 0) Ib = point[IbIndex];
				if(sigmabIndex >= 0) sigmab = point[sigmabIndex];
				if(xcIndex >= 0) xc = point[xcIndex];
				double sum = 0.0;
				double calc;
				double dif;
				for(int i = 0; i < beamCurrent.length; i++){
					// No offset term, because fit already subtracted it from the data.
					calc = Ib*fraction.compute(scraperPosition[i], kc, sigmab, xc);
					dif = beamCurrent[i]-calc;
					sum += dif*dif;
				}
				return sum;
			}
		}
		
		/**
		 * Gives the fraction of a unit round Gaussian inside a circle of radius Rh whose center is
		 * kc*x - xc away from the beam center.
		 */
		class HoleGaussianBeamFraction {
			double Rh;
			double piFactor;
		    UnivariateIntegrator integrator;
		    BeamFractionIntegrand integrand;
		    double sqrt2Factor;
			
			HoleGaussianBeamFraction(double Rh){
				this.Rh = Rh;	
				integrand = new BeamFractionIntegrand(Rh);			    
			    // Five-point Legendre-Gauss rule with relative and absolute accuracy of 1e-4.
			    if(integrator == null) integrator = new IterativeLegendreGaussIntegrator(5, 1e-4, 1e-4);
			    this.integrator = integrator;
				// Normalizes the integral, since exp(-y*y) integrates to sqrt(pi) over the whole
				// line.
				piFactor = Math.sqrt(1/Math.PI);
				sqrt2Factor = 1.0/Math.sqrt(2.0);
			}
	
			/**
			 * Scales lengths by 1/(sqrt(2)*sigma), so the outer integral runs over the hole chord
			 * from -Rh to Rh, shifted by kex. Each point on it is weighted by erf of the scaled
			 * half-chord in the other direction.
			 */
			double compute(double x, double kc, double sigmab, double xc){
				double kex = kc*x-xc;
				double sigmaa = sigmab;
				// Keeps fac finite when sigma is zero or negative.
				if(sigmaa < 1.0e-15) sigmaa = 1.6e-15;
				double fac = sqrt2Factor/sigmaa;
				integrand.setParameters(kex, fac);
				// integrate over the hole, in units scaled by the sigma factor
				double b = (-Rh-kex)*fac;
			    double a = (Rh-kex)*fac;
			    // The 1000000 is the maximum number of integrand evaluations.
			    return (integrator.integrate(1000000, integrand, b, a)*piFactor);
			}
			
			/**
			 * Integrand exp(-y*y)*erf(half-chord), where the half-chord is sqrt(R^2 - z^2) in
			 * scaled units.
			 */
			class BeamFractionIntegrand implements UnivariateFunction {
				double x = 1.0;
				double Rh;
				double twoSqr;
				
				BeamFractionIntegrand(double Rh){
					this.Rh = Rh;
					twoSqr = 1.0;
				}
				
				/**
				 * The argument named sigmab actually receives the scale factor fac, stored as
				 * twoSqr.
				 */
				void setParameters(double x, double sigmab){
					this.twoSqr = sigmab;
					this.x = x;
				}
				
				@Override
				public double value(double y) {
					// Undoes the shift, giving the scaled position relative to the hole center; it
					// runs from -Rh*fac to Rh*fac across the integration bounds.
					double z = y + x*twoSqr;
					// Within the bounds |z| never exceeds Rh*twoSqr, so the square root stays
					// real.
					double zz = Math.sqrt(Rh*Rh*twoSqr*twoSqr - z*z);
					return(Math.exp(-y*y)*Erf.erf(zz));
				}
			}
		}
	}
