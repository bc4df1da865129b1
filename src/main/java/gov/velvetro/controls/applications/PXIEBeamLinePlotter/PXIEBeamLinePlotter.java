package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

import java.awt.Color;

/**
 * Settings shared by the beam line plot panels of the PIP2IT beam line plotter.
 */
public class PXIEBeamLinePlotter {

	/**
	 * Colour of the reference trace and of valid readings.
	 */
	public static final Color darkGreen = new Color(0, 100, 0);
}
