package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

/**
 * This interface is used to indicate that the nature
 * of a fit to the data is a fit to a deviation like rms value.
 */
public interface BeamSizeFit extends DataFit {

	/**
	 * Returns the beam deviation as a double value
	 * @return the beam size.
	 */
	public double getBeamSize();
}
