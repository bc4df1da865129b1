package gov.velvetro.controls.applications.Booster.HumidityTracker;

import gov.velvetro.controls.framework.ApplicationManager;

/** Program for displaying Booster humidity and temperature
 *  sensor readings.
 */
public class HumidityTracker
{
	// These references must be shared throughout the application program
	public static HumidityTrackerFrame frame;
	public static HumidityTrackerDisplayPanel panel;
	public static ApplicationToolBar toolBar;

	public HumidityTracker ()
	{
		// The frame is created first because ApplicationToolBar and DisplayPanelDialog read
		// HumidityTracker.frame when they are built.
		frame = new HumidityTrackerFrame();
		panel = new HumidityTrackerDisplayPanel();
		frame.addPanel(panel);
		toolBar = new ApplicationToolBar(frame.getTitle());
		frame.addToolBar(toolBar);
		
	     // Start the periodic and log readings.
		panel.startReading();
		panel.startLogReading();
	}

	public static void main (String[] args)
	{
		// Runs first, so ApplicationParameters can find the properties.
		ApplicationManager.init(args);
		new HumidityTracker();
	}

}
