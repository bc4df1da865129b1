/*
 * Configures the beam position panel for the horizontal orientation, labelling its upper-right
 * side Left and its lower-right side Right.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.applications.autotune.panel.BeamPositionPanel;

public class HorizontalPanel extends BeamPositionPanel
{
	static final long serialVersionUID = 563893258526276243L;

	public HorizontalPanel(Servlet servlet)
	{
		super(servlet, Orientation.Constants.HOR);
	}

	public String getUpperRightLabel()
	{
		return "Left";
	}

	public String getLowerRightLabel()
	{
		return "Right";
	}
}
