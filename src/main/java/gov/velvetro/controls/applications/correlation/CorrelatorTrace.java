package gov.velvetro.controls.applications.correlation;

import gov.velvetro.controls.tools.plot.RandomTrace;

import java.awt.Color;

/**
 * A trace of one device's readings against another's. It keeps its own color, so the plot it is
 * added to again shows it in the same color.
 */
public class CorrelatorTrace extends RandomTrace {

	private Color ownColor = null;

	public void setOwnColor(Color color) {
		ownColor = color;
	}

	public Color getOwnColor() {
		return ownColor;
	}
}
