package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

/**
 * This class displays a beamline's quads.
 * 
 *
 */
public class FWQuadsDisplay extends FWBeamLineElementDisplay {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWQuadsDisplay(FWData fwData) {
		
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
		return new Dimension(830, 490);
	}
	
	/**
	 * Displays the quad elements of the given beamline.
	 */
	public void displayQuads(BeamLine beamLine) {
		// Only elements in the quad group are shown. The default width is 830 rather than 520.
		displayBeamLineGroup(beamLine, Element.GROUP_QUAD);
	}
}
