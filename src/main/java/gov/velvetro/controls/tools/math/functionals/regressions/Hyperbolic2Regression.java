package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Hyperbolic2Regression extends LinearRegression {
	public String getName () {
		return "Hyperbolic2 regression y(x) = 1/(c0 + c1*x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->1/Y
		for (int i=0; i<b1d.xData.length; i++) {
			// A zero y becomes infinity and makes every sum non-finite.
			b1d.yData[i] = 1./b1d.yData[i];
		}
		// Next is detached so the reciprocal-space data is not forwarded by the inner fit.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		// The fitted intercept and slope are c0 and c1 as they stand, so no conversion is needed.
		b1d.description = "Hiperbolic 2 regression coefficients are Y(X)=1/( " + 
		coeff[0] + " + " + coeff[1] + " *X)";
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = 1./(coeff[0] + coeff[1] * b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return 1./(coeff[0] + coeff[1] * x);
	}
}
