/*
 * Beam-position panel fixed to the vertical orientation, using "Top" and "Bottom" as its
 * upper-right and lower-right labels.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.applications.autotune.panel.BeamPositionPanel;

public class VerticalPanel extends BeamPositionPanel
{
	static final long serialVersionUID = 7834595196887228166L;
	
	public VerticalPanel(Servlet servlet)
	{
		super(servlet, Orientation.Constants.VERT);
	}
	
	public String getUpperRightLabel()
	{
		return "Top";
	}
	
	public String getLowerRightLabel()
	{
		return "Bottom";
	}
}
