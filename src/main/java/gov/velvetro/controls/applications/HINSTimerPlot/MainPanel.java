/*
 * Stores the given Component in a static field, and each new instance overwrites it.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import java.awt.Component;

// Application definitions
public class MainPanel {
public static Component mainPanelStatic =  null;
	public  MainPanel(Component mainPanel){
		this.mainPanelStatic = mainPanel;
	}
}
