/*
 * Computes what share of a round Gaussian of width sigmab, centred at g*d - center, lies inside a
 * circle of radius Rh. It does this by integrating exp(-y²)·erf over a scaled chord with a
 * Legendre-Gauss integrator. compute resets the shared integrand's offset and scale before each
 * integration, so calls must not overlap.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.integration.IterativeLegendreGaussIntegrator;
import org.apache.commons.math3.analysis.integration.UnivariateIntegrator;
import org.apache.commons.math3.special.Erf;

class BeamFraction 
{
double Rh;
double piFactor;
UnivariateIntegrator integrator;
BeamFractionIntegrand integrand;
double sqrt2Factor;

BeamFraction(double rh) {
	this.Rh = rh;
	integrand = new BeamFractionIntegrand(rh);
	if(integrator == null) {
		integrator = new IterativeLegendreGaussIntegrator(5,0.0001,0.0001);
	}
	integrator = integrator;
	piFactor = Math.sqrt(1./Math.PI);
	sqrt2Factor = 1./Math.sqrt(2.);
}

double compute(double d, double g, double sigmab, double center) {
	double x = g*d - center;
	// A width below 1e-15 is raised to 1.6e-15 so that sqrt2Factor/sigmab stays finite.
	if(sigmab < 0.000000000000001) {
		sigmab = 0.0000000000000016;
	}
	double sigmabFactor = sqrt2Factor/sigmab;
	integrand.setParameters(x,sigmabFactor);
	// The limits are u = ±Rh mapped through y = (u - x)·sigmabFactor. For example, Rh 1, x 0.5 and
	// sigmab 1 give limits of -1.06 and 0.35.
	double lowerLimit = (-Rh - x)*sigmabFactor;
	double upperLimit = (Rh - x)*sigmabFactor;
	double solution = piFactor*integrator.integrate(1000000, integrand, lowerLimit, upperLimit);
	return solution;
}

class BeamFractionIntegrand implements UnivariateFunction  {

	double x = 1.;
	double Rh;
	double sigmabFactor = 1.;
	
	BeamFractionIntegrand(double rh) {
		this.Rh = rh;
	}
	
	void setParameters(double x, double sigmabFactor) {
		this.sigmabFactor = sigmabFactor;
		this.x = x;
	}

	/**
	 * Over the limits, shifted runs from -Rh·sigmabFactor to +Rh·sigmabFactor, so the square root
	 * falls to zero at both ends.
	 */
	public double value(double y) {
		double shifted = y + x*sigmabFactor;
		double z = Math.sqrt(Rh*Rh*sigmabFactor*sigmabFactor - shifted*shifted);

		return Math.exp(-y*y)*Erf.erf(z);

	}


}
}
