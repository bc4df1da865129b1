package gov.velvetro.controls.fe.irm.BeamEnable;

import java.awt.Color;

/**
 * One register bit of the log table: its label and the colour it is shown in (green set, red
 * clear, yellow don't care).
 */
public class BeamEnableStatus {

	String text;
	Color color;

	public BeamEnableStatus(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public String toString() {
		return text;
	}
}
