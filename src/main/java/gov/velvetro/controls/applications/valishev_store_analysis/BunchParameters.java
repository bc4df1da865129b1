package gov.velvetro.controls.applications.valishev_store_analysis;

/**
 * This class holds all parameters that describe each bunch in the beam.
 */
class BunchParameters{
	/// horizontal emittance
	public double ex;
	/// vertical emittance
	public double ey;
	public double sigmaP2;
	/// bunch intensity
	public double n;
	/// bunch luminosity, cm^(-2)s^(-1)
	public double luminosity;
	/// Integral luminosity accumulated during the time `deltaT`
	public double lumInt;
}
