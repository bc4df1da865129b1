/*
 * Shows a beam line's elements of group Element.GROUP_MAGNET_MULT through the inherited group
 * display, in a narrower 520x490 default window.
 */
package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

public class FWMagnetMultDisplay extends FWBeamLineElementDisplay
{
	private static final long serialVersionUID = 1L;

	public FWMagnetMultDisplay(FWData fwData)
	{
		super(fwData);
	}

	public Dimension getDefaultSize()
	{
		return new Dimension(520, 490);
	}
	
    public void displayMagnetMult(BeamLine beamLine) 
    {
    	displayBeamLineGroup(beamLine, Element.GROUP_MAGNET_MULT);
    }
}
