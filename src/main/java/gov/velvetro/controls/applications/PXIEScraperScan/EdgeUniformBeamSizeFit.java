/*
 * Fits a scraper-scan profile of current against edge position to a beam model, then evaluates the
 * fitted model. The model is a peak current times the fraction of a uniform circular beam on one
 * side of an edge, plus a fixed offset. initialize maps each non-frozen parameter (current,
 * radius, center) to a slot in the optimizer's point. fit then minimises the summed squared
 * residuals with an Apache Commons Math simplex, copies the found slots back into the fields and
 * records the RMS. setInputParameters must precede fit, and fit must precede getOutputParameters
 * or calculate, for the results to reflect new data.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.AbstractSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.MultiDirectionalSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

class EdgeUniformBeamSizeFit implements BeamSizeFit
{
	/**
	 * Selectors for setOptimizeType; any other value falls back to Nelder-Mead.
	 */
	static public int NelderMeadSimplexType= 0;
	static public int MultiDirectionalSimplexType= 1;
	
	String labelBeamCurrentOffset= "Beam Current Offset";
	String unitBeamCurrentOffset= "mA";
	/**
	 * Held fixed: subtracted from the data before fitting and added back in calculate, never
	 * optimised.
	 */
	double beamCurrentOffset= 0.0;
	boolean fitableBeamCurrentOffset= false;
	boolean freezeBeamCurrentOffset= true;
	
	String labelDirectionScale= "Directional Scale Factor";
	String unitDirectionScale= "";
	/**
	 * Only its sign matters; setInputParameters reduces it to +1 or -1.
	 */
	double directionScale= 1.0;
	boolean fitableDirectionScale= false;
	boolean freezeDirectionScale= true;
	
	double Ib= -2.0;
	String labelIb= "Beam Current";
	String unitIb= "mA";
	double IbStart= -2.0;
	boolean fitableIb= true;
	boolean freezeIb= false;
	
	double radiusb= 1.0;
	String labelRadiusb= "Radius";
	String unitRadiusb= "mm";
	double radiusbStart= 1.0;
	boolean fitableRadiusb= true;
	boolean freezeRadiusb= false;
	
	double xc= 10.0;
	String labelXc= "Beam Center";
	String unitXc= "mm";
	double xcStart= 10.0;
	boolean fitableXc= true;
	boolean freezeXc= false;

	/**
	 * Read by fit to choose which simplex shape the optimizer uses.
	 */
	int optimizeType= NelderMeadSimplexType;
	
	/**
	 * Rebuilt by each initialize call so it carries the current directionScale; both FitFunction
	 * and calculate read it.
	 */
	EdgeUniformBeamFraction fraction= null;

	/**
	 * Stays -1 until the first fit.
	 */
	double rms= -1.0;
	String unitRMS= "mA";
	
	/**
	 * Slot of each parameter in the optimizer point, or -1 when that parameter is frozen; nParam
	 * counts the slots.
	 */
	int IbIndex= -1;
	int radiusbIndex= -1;
	int xcIndex= -1;
	int nParam;
	Random random= new Random();

	EdgeUniformBeamSizeFit()
	{
		initialize();
	}
	
	public ArrayList<BeamSizeFitParameter> getInputParameters()
	{
		ArrayList<BeamSizeFitParameter> plist= new ArrayList<BeamSizeFitParameter>();
		plist.add(new BeamSizeFitParameter((new String(labelBeamCurrentOffset)), (new String(unitBeamCurrentOffset)), beamCurrentOffset, fitableBeamCurrentOffset, freezeBeamCurrentOffset));
		plist.add(new BeamSizeFitParameter((new String(labelDirectionScale)), (new String(unitDirectionScale)), directionScale, fitableDirectionScale, freezeDirectionScale));
		plist.add(new BeamSizeFitParameter((new String(labelIb)), (new String(unitIb)), IbStart, fitableIb, freezeIb));
		plist.add(new BeamSizeFitParameter((new String(labelRadiusb)), (new String(unitRadiusb)), radiusbStart, fitableRadiusb, freezeRadiusb));
		plist.add(new BeamSizeFitParameter((new String(labelXc)), (new String(unitXc)), xcStart, fitableXc, freezeXc));
		return plist;
	}
	
	public void setInputParameters(ArrayList<BeamSizeFitParameter> plist)
	{
		BeamSizeFitParameter p;
		
		// Indices 0 to 4 assume the order produced by getInputParameters.
		beamCurrentOffset= plist.get(0).value;

		directionScale= plist.get(1).value;
		
		// Keeps the sign only: 0.0 or 2.5 becomes 1.0, and -0.3 becomes -1.0.
		if (directionScale >= 0.0)
			directionScale= 1.0;
		else
			directionScale= -1.0;
		
		
		p= plist.get(2);
		IbStart= p.value;
		freezeIb= p.freeze;
		
		p= plist.get(3);
		radiusbStart= p.value;
		freezeRadiusb= p.freeze;

		p= plist.get(4);
		xcStart= p.value;
		freezeXc= p.freeze;
		
		// Re-derives the slot indices and a new fraction so the new freezes and direction take
		// effect.
		initialize();
	}
	
	public void initialize()
	{
		fraction= new EdgeUniformBeamFraction(directionScale);
		Ib= IbStart;
		radiusb= radiusbStart;
		xc= xcStart;
		
		IbIndex= -1;
		radiusbIndex= -1;
		xcIndex= -1;
		nParam= 0;
		
		if (!freezeIb)
		{
			IbIndex= nParam;
			nParam++;
		}
		
		if (!freezeRadiusb)
		{
			radiusbIndex= nParam;
			nParam++;
		}
		
		if (!freezeXc)
		{
			xcIndex= nParam;
			nParam++;
		}
	
		// With all three frozen there would be nothing to optimise, so every parameter is unfrozen
		// and given slots 0, 1 and 2.
		if (nParam <= 0)
		{
			nParam= 3;
			freezeIb= false;
			freezeRadiusb= false;
			freezeXc= false;
			IbIndex= 0;
			radiusbIndex= 1;
			xcIndex= 2;
		}
	}
	
	public void setOptimizeType(int nType)
	{
		if (nType != NelderMeadSimplexType && nType != MultiDirectionalSimplexType)
			nType= NelderMeadSimplexType;
		
		optimizeType= nType;
	}
	
	public int fit(double[] position, double[] current)
	{
		// Each fit restarts from the start values, not from the previous result.
		Ib= IbStart;
		radiusb= radiusbStart;
		xc= xcStart;

		// Offset-corrected copy, so the objective compares data with the model without its offset.
		double[] c= new double[current.length];
		
		for (int i=0; i<c.length; i++)
			c[i]= current[i] - beamCurrentOffset;

		FitFunction fit= new FitFunction(position, c, Ib, radiusb, xc, IbIndex, radiusbIndex, xcIndex);
		double pointTolerance= 1e-6;
		double functionTolerance= 1e-6;
		SimplexOptimizer simplex= new SimplexOptimizer(pointTolerance, functionTolerance);
		// Holds only the free parameters; frozen ones keep their start values inside FitFunction.
		double[] startPoint= new double[nParam];
		
		if (IbIndex >= 0)
			startPoint[IbIndex]= IbStart;
		if (radiusbIndex >= 0)
			startPoint[radiusbIndex]= radiusbStart;
		if (xcIndex >= 0)
			startPoint[xcIndex]= xcStart;

		InitialGuess initialGuess= new InitialGuess(startPoint);				
		SimpleBounds simpleBounds= SimpleBounds.unbounded(nParam);
		// The optimizer throws once 1000 objective evaluations pass without convergence.
		MaxEval maxEval= new MaxEval(1000);
		AbstractSimplex simplexData= null;
		
		if (optimizeType == MultiDirectionalSimplexType)
			simplexData= new MultiDirectionalSimplex(nParam);
		else
			simplexData= new NelderMeadSimplex(nParam);
		
		ObjectiveFunction objFxn= new ObjectiveFunction(fit);
		PointValuePair pv= simplex.optimize(maxEval, objFxn, GoalType.MINIMIZE, initialGuess, simplexData);
		double[] foundPoint= pv.getPoint();

		// Only free parameters are overwritten; frozen fields keep the start values set above.
		if (IbIndex >= 0)
			Ib= foundPoint[IbIndex];

		if (radiusbIndex >= 0)
			radiusb= foundPoint[radiusbIndex];
		
		if (xcIndex >= 0)
			xc= foundPoint[xcIndex];
		
		// The minimum is a sum of squares, so the RMS divides by the point count: a sum of 0.02
		// over 200 points gives sqrt(0.0001) = 0.01.
		rms= pv.getValue();
		rms= Math.sqrt(rms/position.length);

		return 0;
	}
	
	public double calculate(double position)
	{
		if (fraction == null)
			return 0.0;
		
		// Same model the fit minimised, with the offset restored.
		return Ib*fraction.compute(position, radiusb, xc) + beamCurrentOffset;
	}

	public double calculateTest(double position, double current)
	{
		if (fraction == null)
			return 0.0;
		
		// Adds Gaussian noise whose standard deviation is the current argument; main uses it to
		// synthesise data.
		return Ib*fraction.compute(position, radiusb, xc) + beamCurrentOffset + random.nextGaussian()*current;
	}
	
	
	/**
	 * Central difference: with a spacing of 0.2 it samples position ±0.1 and divides the change by
	 * 0.2.
	 */
	public double calulateDerivative(double position, double spacing)
	{
		double dx;
		double dy;
				
		// A zero spacing would divide by zero, so 0.1 is used instead.
		if (spacing == 0.0)
			spacing= 0.1;
		
		dx= spacing / 2.0;
		dy= calculate(position+dx) - calculate(position-dx);
		return dy/spacing;
	}
	
	public ArrayList<BeamSizeFitParameter> getOutputParameters()
	{
		ArrayList<BeamSizeFitParameter> plist= new ArrayList<BeamSizeFitParameter>();
		plist.add(new BeamSizeFitParameter((new String(labelBeamCurrentOffset)), (new String(unitBeamCurrentOffset)), beamCurrentOffset, fitableBeamCurrentOffset, freezeBeamCurrentOffset));
		plist.add(new BeamSizeFitParameter((new String(labelDirectionScale)), (new String(unitDirectionScale)), directionScale, fitableDirectionScale, freezeDirectionScale));
		plist.add(new BeamSizeFitParameter((new String(labelIb)), (new String(unitIb)), Ib, fitableIb, freezeIb));
		plist.add(new BeamSizeFitParameter((new String(labelRadiusb)), (new String(unitRadiusb)), radiusb, fitableRadiusb, freezeRadiusb));
		plist.add(new BeamSizeFitParameter((new String(labelXc)), (new String(unitXc)), xc, fitableXc, freezeXc));
		return plist;
	}
	
	public double getRMS()
	{
		return rms;
	}
	
	public String getRMSUnit()
	{
		return (new String(unitRMS));
	}
	
	public int getFitType()
	{
		return 2;
	}
	
	public String getFitTypeDescription()
	{
		return (new String("Edge Uniform"));
	}
	
	public String toString()
	{
		return getFitTypeDescription();
	}
	
//		Test Function
	public static void main(String[] args)
	{
		int i;
		// Self-test: builds noisy data from the default parameters, fits it and prints the inputs,
		// outputs and RMS.
		BeamSizeFit fit= new EdgeUniformBeamSizeFit();
		ArrayList<BeamSizeFitParameter> input= fit.getInputParameters();
		BeamSizeFitParameter p;
		
		System.out.println("Input Params");
		for (i=0; i<input.size(); i++)
		{
			p= input.get(i);
			System.out.println(p.label + " " + p.unit + " " + p.value);
		}
		
		System.out.println(" ");
				
		double xStart= 0.0;
		double xEnd= 20.0;
		double spacing= 0.1;
		double current= 0.01;
		
		double xRange= xEnd - xStart;
		// One point per spacing step across the range, plus the end point.
		int nPoints= (int)((xRange/spacing) + 1);
		double[] position= new double[nPoints];
		double[] beamCurrent= new double[nPoints];
		double x;

		x= xStart;

		for (i=0; i<nPoints; i++)
		{
			position[i]= x;
			beamCurrent[i]= fit.calculateTest(x, current);
			// Repeated addition lets floating-point rounding drift slightly from exact multiples
			// of the spacing.
			x+= spacing;
		}
		
		fit.fit(position, beamCurrent);
		
		ArrayList<BeamSizeFitParameter> output= fit.getOutputParameters();
		
		System.out.println("Output Params");
		for (i=0; i<output.size(); i++)
		{
			p= output.get(i);
			System.out.println(p.label + " " + p.unit + " " + p.value);
		}
		
		
		
		System.out.println("RMS " + fit.getRMS() + " " + fit.getRMSUnit());
	}
	
	class EdgeUniformBeamFraction
	{
		double directionScale= 1.0;
		
		EdgeUniformBeamFraction(double dscale)
		{
			directionScale= dscale;
		}
		
//		Fraction of a uniform circular beam of the given radius and center
//		lying on the passed side of an edge at x; the side depends on the
//		sign of directionScale.
//
//				s = (center - x)*directionScale/radius
//				f = 1/2 - (asin(s) + s*sqrt(1 - s*s))/pi

		double compute(double x, double radius, double center)
		{
			// Outside center ± radius, |s| would exceed 1 and asin would give NaN, so those
			// regions are clamped to 0 or 1. The sign chooses which side counts as fully past the
			// edge.
			if (directionScale >= 0.0)
			{
				if (x > (radius + center))
					return 1.0;
				
				if (x < (-radius + center))
					return 0.0;
			}
			else
			{
				if (x > (radius + center))
					return 0.0;
				
				if (x < (-radius + center))
					return 1.0;
			}
			
			double s, arg1, arg2, f;

			// With a direction of +1, x = center gives s = 0 and f = 0.5, and x = center + radius
			// gives s = -1 and f = 0.5 + 0.5 = 1, which matches the clamp.
			s= (center - x) * directionScale/radius;
			arg1= Math.asin(s);
			arg2= s * Math.sqrt(1.0 - s*s);

			f= 0.5 - (arg1 + arg2)/Math.PI;
			return f;
		}
		
	}
	
	/**
	 * Objective for the optimizer: the summed squared residuals between the offset-corrected
	 * current and the model at the parameters in p.
	 */
	class FitFunction implements MultivariateFunction
	{
		double[] position;
		double[] beamCurrent;
		double Ib;
		double radius;
		double xc;
		
		int IbIndex;
		int radiusbIndex;
		int xcIndex;

		FitFunction(double[] p, double[] beam, double ib, double rb, double x, 
				int IbIdx, int rbIdx, int xIdx)
		{
			// The loop runs over beam.length, so p must hold at least as many entries as beam.
			position= new double[p.length];
			beamCurrent= new double[beam.length];
			int i;
			
			for (i=0; i<beam.length; i++)
			{
				position[i]= p[i];
				beamCurrent[i]= beam[i];
			}
			
			Ib= ib;
			radius= rb;
			xc= x;
			
			IbIndex= IbIdx;
			radiusbIndex= rbIdx;
			xcIndex= xIdx;
		}

		public double value(double[] p)
		{

			// Free parameters are read from the optimizer's point; frozen ones keep the values
			// given to the constructor.
			if (IbIndex >= 0)
				Ib= p[IbIndex];
			
			if (radiusbIndex >= 0)
				radius= p[radiusbIndex];
			
			if (xcIndex >= 0)
				xc= p[xcIndex];
			
			int i;
			double s, sum;
			sum= 0.0;

			for (i=0; i<beamCurrent.length; i++)
			{
				// Uses the enclosing instance's fraction, so its direction is the one set at the
				// last initialize.
				s= beamCurrent[i] - Ib*fraction.compute(position[i], radius, xc);
				sum+= s*s;
			}
			
			return sum;
		}
			
	}

}
