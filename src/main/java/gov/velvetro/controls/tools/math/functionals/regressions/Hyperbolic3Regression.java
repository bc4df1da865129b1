/*
 * Fits y = x/(c0 + c1 * x) by replacing y with x/y, which turns the model into the straight line
 * x/y = c0 + c1 * x. That line is fitted by the inherited least squares with next detached. Y is
 * then rewritten with the fitted curve and the data forwarded.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Hyperbolic3Regression extends LinearRegression {
	public String getName () {
		return "Hyperbolic3 regression y(x) = x/(c0 + c1*x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->X/Y
		for (int i=0; i<b1d.xData.length; i++) {
			// The new value is x divided by y, for example x = 2, y = 1 gives 2; a zero y gives
			// infinity or NaN.
			b1d.yData[i] = b1d.xData[i]/b1d.yData[i];
		}
		// Next is detached during the inner fit so only the final curve is forwarded.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		// The line coefficients are c0 and c1 directly.
		b1d.description = "Hiperbolic 3 regression coefficients are Y(X)=X/( " + 
		coeff[0] + " + " + coeff[1] + " *X)";
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = b1d.xData[i]/(coeff[0] + coeff[1] * b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}
	
	public double calculate (double x) {
		return x/(coeff[0] + coeff[1] * x);
	}
}
