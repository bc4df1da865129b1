package gov.velvetro.controls.applications.OperationsGISMO;

import javax.swing.JPanel;

/**
 * Panel for log jam charts.
 *
 */
public class GISMODeviceLJPanel extends JPanel {
	
	/**
	 * Constructs the panel.
	 * 
	 */
	public GISMODeviceLJPanel() {

	}

}
