package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

/**
 * This class displays a beamline's rbends.
 * 
 *
 */
public class FWRBendsDisplay extends FWBeamLineElementDisplay {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param fwData cannot be null
	 */
	public FWRBendsDisplay(FWData fwData) {
		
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
		return new Dimension(850, 490);
	}
	
	/**
	 * Displays the rbend elements of the given beamline.
	 */
	public void displayRBends(BeamLine beamLine) {
		
		// Only elements in the rbend group are shown. The default width is 850, the widest here.
		displayBeamLineGroup(beamLine, Element.GROUP_RBEND);
	}
}
