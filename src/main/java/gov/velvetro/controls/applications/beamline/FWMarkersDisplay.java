package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

/**
 * This class displays a beamline's markers.
 * 
 *
 */
public class FWMarkersDisplay extends FWBeamLineElementDisplay {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWMarkersDisplay(FWData fwData) {
		
		// Initialize generic variables
		super(fwData);
	}
	
	/**
	 * Gets the default size.
	 * 
	 * @return the default size
	 */
	@Override
	public Dimension getDefaultSize() {
		return new Dimension(520, 490);
	}
	
	/**
	 * Displays the marker elements of the given beamline.
	 */
	public void displayMarkers(BeamLine beamLine) {
		// Only elements in the marker group are shown. The shared display does the rest from this
		// group constant.
		displayBeamLineGroup(beamLine, Element.GROUP_MARKER);
	}
}
