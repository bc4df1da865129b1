/*
 * Shows a beam line's elements of group Element.GROUP_DRIFT through the inherited group display,
 * in a 580x490 default window.
 */
package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

public class FWDriftsDisplay extends FWBeamLineElementDisplay {

	private static final long serialVersionUID = 1L;
	
	public FWDriftsDisplay(FWData fwData)
	{
		super(fwData);
	}

	public Dimension getDefaultSize()
	{
		return new Dimension(580, 490);
	}

	public void displayDrifts(BeamLine beamLine)
	{
		displayBeamLineGroup(beamLine, Element.GROUP_DRIFT);		
	}
}
