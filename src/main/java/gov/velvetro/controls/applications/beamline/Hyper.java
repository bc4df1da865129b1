package gov.velvetro.controls.applications.beamline;

/**
 * Hyperbolic functions used by the defocusing quadrupole matrix.
 */
public final class Hyper
{
	private Hyper()
	{
	}

	public static double cosh(double x)
	{
		return Math.cosh(x);
	}

	public static double sinh(double x)
	{
		return Math.sinh(x);
	}
}
