package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

/**
 * This class displays a beamline's quad mults.
 * 
 *
 */
public class FWQuadMultDisplay extends FWBeamLineElementDisplay {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWQuadMultDisplay(FWData fwData) {
		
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
	 * Displays the quad mult elements of the given beamline.
	 */
	public void displayQuadMult(BeamLine beamLine) {
		// Only elements in the quad mult group are shown. The parent class does the filtering and
		// layout.
		displayBeamLineGroup(beamLine, Element.GROUP_QUAD_MULT);
	}
}
