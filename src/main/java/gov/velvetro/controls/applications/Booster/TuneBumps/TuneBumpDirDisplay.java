/*
 * A plot frame that holds one TuneBumpDirView and shows itself as soon as it is built. Other
 * classes use dirPanel to register listeners and refresh rows.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps;

import gov.velvetro.controls.applications.Booster.TuneBumps.ControlsFrame.ApplicationPlotFrame;
import gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface.TuneBumpDirView;

public class TuneBumpDirDisplay extends ApplicationPlotFrame{
	
	public TuneBumpDirView dirPanel;

	public TuneBumpDirDisplay(){
		dirPanel = new TuneBumpDirView();
		addPanel( dirPanel );
		setVisible( true );
	}
}
