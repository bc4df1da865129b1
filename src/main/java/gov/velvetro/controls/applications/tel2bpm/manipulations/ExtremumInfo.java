package gov.velvetro.controls.applications.tel2bpm.manipulations;

/**
 * ExtremumInfo - position, borders and parabolic fit coefficients of a signal extremum
 *
 */
public class ExtremumInfo {
	public double polynomialCoefs[];
	public double averPos;
	public double polynomialPos;
	
	/**
	 * Inclusive borders, clamped to valid indices of the data by BPMPlateSignalInfo.
	 */
	public int startIndex;
	public int endIndex;
}
