/*
 * Static helpers for sign and for hyperbolic cosine, sine and tangent; each hyperbolic function
 * works from exp of the argument's magnitude, and the odd ones put the argument's sign back at the
 * end.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities;

/* ************************************************************************
 * Useful mathematical functions that are not provided by Math class
 * ************************************************************************
 */
public class Math2
{
	public static double sign(double val)
	{
		// Zero, negative zero and NaN all give 1.0, since only a value strictly below zero gives
		// -1.0.
		return(val < 0 ? -1.0 : 1.0);
	}

	public static double cosh(double val)
	{
		double a = val;
		if(a < 0) a = Math.abs(val);
		double temp = Math.exp(a);
		return((temp+(1/temp))*0.5);
	}
	
	public static double sinh(double val)
	{
		if(val == 0) return val;

		double a = val;
		if(a < 0) a = Math.abs(val);
		double temp = Math.exp(a);
		a = (temp-(1/temp))*0.5;
		if(val < 0) a *= -1;
		return(a);
	}

	public static double tanh(double val)
	{
		if(val == 0) return val;

		double a = val;
		if(a < 0) a = Math.abs(val);
		double temp = Math.exp(a*2);
		// Uses tanh(a) = 1 - 2/(e^(2a)+1); for large a, temp becomes infinite and the result is
		// exactly 1.
		a = 1-(2/(temp+1));
		if(val < 0) a *= -1;
		return(a);
	}
}
