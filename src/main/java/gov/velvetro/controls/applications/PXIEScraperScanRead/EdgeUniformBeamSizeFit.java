/*
 * Fits a model of collected beam current against scraper position. In the model, the current is
 * the beam current times the fraction of a uniformly filled disk lying past a straight edge, plus
 * a fixed offset. setInputParameters stores start values and freeze flags, then calls initialize,
 * which rebuilds the fraction model and maps each unfrozen parameter to a slot in the optimizer
 * vector. fit minimises the squared residuals through the inner FitFunction with an Apache Commons
 * Math simplex, writes the best point back into Ib, radiusb and xc, and records the RMS residual.
 * calculate and getOutputParameters then read those fitted values.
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

class EdgeUniformBeamSizeFit implements BeamSizeFit{

public static int NelderMeadSimplexType = 0;
public static int MultiDirectionalSimplexType = 1;

String labelBeamCurrentOffset = "Beam Current Offset";
String unitBeamCurrentOffset = "mA";
/**
 * Subtracted from the data before fitting and added back in calculate; the optimizer never varies
 * it.
 */
double beamCurrentOffset = 0.;
boolean fitableBeamCurrentOffset = false;
boolean freezeBeamCurrentOffset = true;

String labelDirectionScale = "Directional Scale Factor";
String unitDirectionScale = "";
/**
 * Only the sign matters: setInputParameters stores +1 for any value at or above zero and -1
 * otherwise, and the sign picks which side of the edge counts.
 */
double directionScale = -1.;
boolean fitableDirectionScale = false;
boolean freezeDirectionScale = true;

double Ib = -10.;
String labelIb = "Beam Current";
String unitIb = "mA";
double IbStart = -10.;
boolean fitableIb = true;
boolean freezeIb = false;

double radiusb = 1.;
String labelRadiusb = "Radius";
String unitRadiusb = "mm";
double radiusbStart = 1.;
boolean fitableRadiusb = true;
boolean freezeRadiusb = false;

double xc = 75.;
String labelXc = "Beam Center";
String unitXc = "mm";
double xcStart = 75.;
boolean fitableXc = true;
boolean freezeXc = false;

int optimizeType = NelderMeadSimplexType;
EdgeUniformBeamFraction fraction = null;
double rms = -1.;
String unitRMS = "mA";

/**
 * Position of each parameter in the optimizer's vector, or -1 when it is frozen at its start
 * value.
 */
int IbIndex = -1;
int radiusbIndex = -1;
int xcIndex = -1;
int nParam;
Random random = new Random();

EdgeUniformBeamSizeFit(){
	initialize();
}

public ArrayList<BeamSizeFitParameter> getInputParameters(){
    ArrayList<BeamSizeFitParameter> par = new ArrayList<BeamSizeFitParameter>();
    par.add(new BeamSizeFitParameter(new String(labelBeamCurrentOffset),new String(unitBeamCurrentOffset),beamCurrentOffset,fitableBeamCurrentOffset,freezeBeamCurrentOffset));
    par.add(new BeamSizeFitParameter(new String(labelDirectionScale),new String(unitDirectionScale),directionScale,fitableDirectionScale,freezeDirectionScale));
    par.add(new BeamSizeFitParameter(new String(labelIb),new String(unitIb),IbStart,fitableIb,freezeIb));
    par.add(new BeamSizeFitParameter(new String(labelRadiusb),new String(unitRadiusb),radiusbStart,fitableRadiusb,freezeRadiusb));
    par.add(new BeamSizeFitParameter(new String(labelXc),new String(unitXc),xcStart,fitableXc,freezeXc));
    return par;
}

/**
 * Expects the list in the order getInputParameters builds it: offset, direction, beam current,
 * radius, center. initialize runs last so that a changed direction reaches the fraction model.
 */
public void setInputParameters(ArrayList<BeamSizeFitParameter> par){
	
	beamCurrentOffset = par.get(0).value;
	
	directionScale = par.get(1).value;
	if (directionScale >= 0.){
		directionScale = 1.;
	}
	else{
		directionScale = -1.;
	}
    
    BeamSizeFitParameter par2 = par.get(2);
    IbStart = par2.value;
    freezeIb = par2.freeze;
    
    BeamSizeFitParameter par3 = par.get(3);
    radiusbStart = par3.value;
    freezeRadiusb = par3.freeze;
			
	BeamSizeFitParameter par4 = par.get(4);
    xcStart = par4.value;
    freezeXc = par4.freeze;
			
	initialize();	
}

public void initialize(){
	
	fraction = new EdgeUniformBeamFraction(directionScale);
	
	Ib = IbStart;
	radiusb = radiusbStart;
	xc = xcStart;
	
	IbIndex = -1;
	radiusbIndex = -1;
	xcIndex = -1;
	
	// Unfrozen parameters get consecutive slots in fixed order; with only the radius frozen, Ib
	// takes slot 0, xc takes slot 1 and nParam is 2.
	nParam = 0;
	if (!freezeIb){
		IbIndex = nParam;
		nParam++;
	}
	if (!freezeRadiusb){
		radiusbIndex = nParam;
		nParam++;
	}
	if (!freezeXc){
		xcIndex = nParam;
		nParam++;
	}
	// With everything frozen the optimizer would have no variables, so all three are unfrozen and
	// given slots 0, 1 and 2.
	if (nParam <= 0){
		nParam = 3;
		freezeIb = false;
		freezeRadiusb = false;
		freezeXc = false;		
		IbIndex = 0;
		radiusbIndex = 1;
		xcIndex = 2;
	}
	
}

/**
 * Any unknown type falls back to Nelder-Mead.
 */
public void setOptimizeType(int t){
	if (t != NelderMeadSimplexType && t != MultiDirectionalSimplexType){
		t = NelderMeadSimplexType;
	}
	optimizeType = t;
}

/**
 * Both arrays must have the same length, and the return value is always 0. Each call restarts from
 * the start values rather than from an earlier result, and it uses the fraction model built by the
 * last initialize.
 */
public int fit(double scraperPosition[],double beamCurrent[]){
	
	Ib = IbStart;
	radiusb = radiusbStart;
	xc = xcStart;
	
	double[] beamCurrentWithOffset = new double[beamCurrent.length]; 		
	
	for (int i=0;i<beamCurrentWithOffset.length;i++){
		beamCurrentWithOffset[i] = beamCurrent[i] - beamCurrentOffset;		
	}
	
//  Use the Apache optimizer library
	FitFunction fitFunction = new FitFunction(scraperPosition,beamCurrentWithOffset,Ib,radiusb,xc,IbIndex,radiusbIndex,xcIndex);
	int maxIter = 1000;
	double convergence = 1.0e-6;
	double ftol = 1.0e-6;
	// Relative and absolute thresholds of 1e-6 on the objective decide convergence.
	SimplexOptimizer optimizer = new SimplexOptimizer(ftol,convergence);
	double[] startPoint = new double[nParam];	
	
	// Frozen parameters get no slot here; FitFunction keeps them at the start values passed to its
	// constructor.
	if (IbIndex >= 0) startPoint[IbIndex] = IbStart;
	if (radiusbIndex >= 0) startPoint[radiusbIndex] = radiusbStart;
	if (xcIndex >= 0) startPoint[xcIndex] = xcStart;
		    
	InitialGuess guess = new InitialGuess(startPoint);
	SimpleBounds bounds = SimpleBounds.unbounded(nParam);

    // Exceeding 1000 evaluations makes the optimizer throw instead of returning a point.
    MaxEval evaluations = new MaxEval(maxIter);	       
    PointValuePair optimal = null;  
    OptimizationData simplex = null;
    if (optimizeType == MultiDirectionalSimplexType){
    	simplex = new MultiDirectionalSimplex(nParam);
    }
    else{
    	simplex = new NelderMeadSimplex(nParam);
    }
	ObjectiveFunction objectiveFunction = new ObjectiveFunction(fitFunction);    
    optimal = optimizer.optimize(new OptimizationData[]{evaluations,objectiveFunction,GoalType.MINIMIZE,guess,simplex});  

    startPoint = optimal.getPoint(); 
        	
	if (IbIndex >= 0){
		Ib = startPoint[IbIndex];
	}
	if (radiusbIndex >= 0){
		radiusb = startPoint[radiusbIndex];		
	}
	if (xcIndex >=0){
		xc = startPoint[xcIndex];
	}
	
	// The objective is a sum of squared residuals, so dividing by the point count and taking the
	// root gives the RMS: a sum of 0.02 over 200 points gives 0.01 mA.
	rms = (double) optimal.getValue();
	rms = Math.sqrt(rms/scraperPosition.length);	
	
	return 0;	
}

/**
 * Model value at xp from the current fitted parameters; the offset is added back because the fit
 * ran on offset-free data.
 */
public double calculate(double xp)
{
	if (fraction == null) return 0.;
	return Ib*fraction.compute(xp, radiusb, xc) + beamCurrentOffset;
}

/**
 * The same model plus Gaussian noise with standard deviation noise, used to make test data.
 */
public double calculateTest(double xp, double noise)
{
	if (fraction == null) return 0.;
	return Ib*fraction.compute(xp, radiusb, xc) + beamCurrentOffset + random.nextGaussian()*noise;
}

/**
 * Central difference with h as the full spacing: for h of 0 the spacing becomes 0.1, so the curve
 * is sampled at xp ± 0.05 and the difference is divided by 0.1.
 */
public double calulateDerivative(double xp, double h){
	if (h == 0) h = .1;
	h = h/2;
	return (calculate(xp+h) - calculate(xp-h))/(2*h);
}

/**
 * Same order as getInputParameters, but reports the fitted beam current, radius and center instead
 * of their start values.
 */
public ArrayList<BeamSizeFitParameter> getOutputParameters(){
    ArrayList<BeamSizeFitParameter> par = new ArrayList<BeamSizeFitParameter>();
    par.add(new BeamSizeFitParameter(new String(labelBeamCurrentOffset),new String(unitBeamCurrentOffset),beamCurrentOffset,fitableBeamCurrentOffset,freezeBeamCurrentOffset));
    par.add(new BeamSizeFitParameter(new String(labelDirectionScale),new String(unitDirectionScale),directionScale,fitableDirectionScale,freezeDirectionScale));
    par.add(new BeamSizeFitParameter(new String(labelIb),new String(unitIb),Ib,fitableIb,freezeIb));
    par.add(new BeamSizeFitParameter(new String(labelRadiusb),new String(unitRadiusb),radiusb,fitableRadiusb,freezeRadiusb));
    par.add(new BeamSizeFitParameter(new String(labelXc),new String(unitXc),xc,fitableXc,freezeXc));
    return par;
    
}
public double getRMS(){
	return rms;
}

public String getRMSUnit(){
	return new String(unitRMS);
}

public int getFitType(){
	return 2;
}

public String getFitTypeDescription(){
	return new String("Edge Uniform");
}

public String toString(){
	return this.getFitTypeDescription();
}

/**
 * Samples the model at its default parameters with noise of 0.01, fits those samples and prints
 * the parameters and the RMS.
 */
public static void main(String[] args){	
	
	BeamSizeFit testFit = new EdgeUniformBeamSizeFit();
	ArrayList<BeamSizeFitParameter> inpar = testFit.getInputParameters();	
	System.out.println("Input Params");
	for (int i=0;i<inpar.size();i++){
		BeamSizeFitParameter p = inpar.get(i);
		System.out.println(p.label + " " + p.unit + " " + p.value);
	}
	System.out.println(" ");
	
	double xmin = 0.;
	double xmax = 20.;
	double deltax = 0.1;
	// With the defaults (center 75, radius 1, direction -1), every x from 0 to 20 lies below
	// center minus radius, so each sample is about -10 plus noise.
	int npoints = (int) ((xmax-xmin)/deltax + 1);
	double[] x = new double[npoints];
	double[] y = new double[npoints];
	double xp = xmin;
	for (int i=0;i<npoints;i++){
		x[i] = xp;
		y[i] = testFit.calculateTest(xp, .01);
		xp = xp + deltax;
	}
	
	testFit.fit(x, y);
	
	ArrayList<BeamSizeFitParameter> par = testFit.getOutputParameters();	
	System.out.println("Output Params");
	for (int i=0;i<par.size();i++){
		BeamSizeFitParameter p = par.get(i);
		System.out.println(p.label + " " + p.unit + " " + p.value);
	}
	System.out.println("RMS " + testFit.getRMS() + " " + testFit.getRMSUnit());
    	
}


/**
 * Objective for the simplex optimizer; it is an inner class so it can use the enclosing instance's
 * fraction model.
 */
class FitFunction implements MultivariateFunction{

	double[] scraperPosition;
	double[] beamCurrent;
	double Ib;
	double radiusb;
	double xc;
	int IbIndex;
	int radiusbIndex;
	int xcIndex;
	
	/**
	 * Copies both arrays over beamCurrent's length, so scraperPosition needs at least that many
	 * entries.
	 */
	FitFunction(double[] scraperPosition,double[] beamCurrent,double Ib,double radiusb,double xc,int IbIndex,int radiusbIndex,int xcIndex){
		this.scraperPosition = new double[scraperPosition.length];
		this.beamCurrent = new double[beamCurrent.length];
		for (int i=0;i<beamCurrent.length;i++){
			this.scraperPosition[i] = scraperPosition[i];
			this.beamCurrent[i] = beamCurrent[i];
		}
		this.Ib = Ib;
		this.radiusb = radiusb;
		this.xc = xc;
		this.IbIndex = IbIndex;
		this.radiusbIndex = radiusbIndex;
		this.xcIndex = xcIndex;
	}

     /**
      * Overwrites only the parameters that have a slot and returns the sum of squared differences
      * between data and model, with no offset term.
      */
     public double value(double[] var){
		if (IbIndex >= 0) Ib = var[IbIndex];
		if (radiusbIndex >= 0) radiusb = var[radiusbIndex];
		if (xcIndex >= 0)xc = var[xcIndex];
		double sum = 0.;
		double f = 0.;
		for (int i=0;i<beamCurrent.length;i++){			
			f = beamCurrent[i] - Ib*fraction.compute(scraperPosition[i], radiusb, xc);
			sum = sum + f*f;
		}
		return sum;
	}

}

/**
 * Fraction of a uniformly filled disk with the given radius and center that lies on one side of a
 * straight edge at x; the sign of directionScale picks the side.
 */
class EdgeUniformBeamFraction{

	double directionScale;
	
	EdgeUniformBeamFraction(double directionScale){
		this.directionScale = directionScale;
	}
	
	/**
	 * Outside the disk the fraction is clamped to 0 or 1; for a positive direction, positions
	 * beyond center plus radius give 1.
	 */
	double compute(double x, double radius, double xc){
		if (directionScale >= 0.){
			if (x > radius + xc) return 1.;
			if (x < -radius + xc) return 0.;
		}
		else{
			if (x > radius + xc) return 0.;
			if (x < -radius + xc) return 1.;
		}
		// Circular-segment area over disk area, with z the signed edge distance from the center in
		// radii. For a direction of ±1, z of 0 gives 0.5, z of 1 gives 0 and z of -1 gives 1,
		// which matches the clamped values at the rim.
		double z = directionScale*(xc - x)/radius;		
		return .5 - (Math.asin(z)+z*Math.sqrt(1.-z*z))/Math.PI;
		
	}
	
}

}
