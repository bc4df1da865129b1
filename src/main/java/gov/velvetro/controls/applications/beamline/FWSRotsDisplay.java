package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

/**
 * This class displays a beamline's srots.
 * 
 *
 */
public class FWSRotsDisplay extends FWBeamLineElementDisplay {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWSRotsDisplay(FWData fwData) {
		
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
		return new Dimension(640, 490);
	}
	
	/**
	 * Displays the srot elements of the given beamline.
	 */
	public void displaySRots(BeamLine beamLine) {
		
		// Only elements in the srot group are shown. The default width is 640 rather than 520.
		displayBeamLineGroup(beamLine, Element.GROUP_SROT);
	}
}
