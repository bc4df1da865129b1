package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.framework.ApplicationManager;

public class MagnetMove
{
	public static boolean displaySQL = false;
	// Set this to true to force frame to be displayed in its preferred size.
	private boolean packFrame = false;
	
	public MagnetMove()
	{
		// new Boolean(String) is true only for "true" in any case. A missing property gives false.
		String displaypropstr = ApplicationManager.getProperties().getProperty("controls.applications.Booster.MagnetMove.moveeditor.DisplaySQL");
		Boolean displayboolstr = new Boolean(displaypropstr);
		// The static flag is set before the frame is built, so the frame sees the configured
		// value.
		displaySQL = displayboolstr.booleanValue();
		
		MagnetMoveFrame frame = new MagnetMoveFrame();
		//Validate frames that have preset sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		if (packFrame) {
			frame.pack();
		}
		else {
			frame.validate();
		}
	}
	
	public static void main(String[] args)
	{
		// init must run first, because the constructor reads ApplicationManager properties.
		ApplicationManager.init(args);
		new MagnetMove();
	}
}
