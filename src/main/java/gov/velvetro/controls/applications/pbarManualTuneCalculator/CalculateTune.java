/*
 * Holds a titled Swing frame created with each instance; the constructor does nothing else.
 */
package gov.velvetro.controls.applications.pbarManualTuneCalculator;

import javax.swing.JFrame;

public class CalculateTune {
	
	private JFrame window = new JFrame("Tune Calculator");
	
	/**Constructor for CalculateTune
	 */
	public CalculateTune() {
		
	}


}
