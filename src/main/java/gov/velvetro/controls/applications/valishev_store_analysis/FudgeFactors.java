package gov.velvetro.controls.applications.valishev_store_analysis;

/**
 * This class contains a set of parameters used for tuning of the beam-image model to the
 * available measurements.
 */
class FudgeFactors {
	/// Fudge coefficient for beam-beam momentum diffusion
	public double kBBp = 1.30;
	/// Fudge coefficient for beam-beam action diffusion
	public double kBBa = 1.30;
	/// Fudge coefficient for intrabeam scattering
	public double kIBS = 1.30;

}
