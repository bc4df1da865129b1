package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

/**
 * This class displays a beamline's rbend mults.
 * 
 *
 */
public class FWRBendMultDisplay extends FWBeamLineElementDisplay {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWRBendMultDisplay(FWData fwData) {
		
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
	 * Displays the rbend mult elements of the given beamline.
	 */
	public void displayRBendMult(BeamLine beamLine) {
		// Only elements in the rbend mult group are shown. The parent class does the filtering and
		// layout.
		displayBeamLineGroup(beamLine, Element.GROUP_RBEND_MULT);
	}
}
