package gov.velvetro.controls.applications.Booster.RaDisp;

import gov.velvetro.controls.framework.ApplicationManager;

/***********************************************************************
 * Displays the BOOSTER Radiation Monitors data. The Run and Stop
 * buttons are used to start or stop plotting data. The Plot Setup button controls the 
 * plot's rate (in sec.), the plot's maximum value (in mREM), and whether the plot's Y scale is
 * in linear or log mode.
 ***********************************************************************/

public class RaDisp {
	
	// Variables section
	public static RaDispFrame frame;
	/**
	 * Shared statics. The toolbar and the plot setup dialog reach the frame through RaDisp.frame.
	 */
	public static RaDispPlotPanel panel;
	public static ApplicationToolBar toolBar;
	
	/**
	 * Order matters. The frame takes the panel, and the toolbar reads RaDisp.frame's action map,
	 * so the frame comes first. The first startReading only clears the panel's initialization
	 * flag.
	 */
	public RaDisp()
	{
		panel = new RaDispPlotPanel();
		frame = new RaDispFrame(panel);
		toolBar = new ApplicationToolBar(frame.getTitle());
		frame.addToolBar(toolBar);
		panel.startReading();
	}
	
	public static void main(String[] args)
	{
		// Initialize Application Manager
		ApplicationManager.init(args);
		
		// Start new BOOSTER RAD Monitors plotting
		new RaDisp();
	}
}
