package gov.velvetro.controls.fe.irm.NTFInterLocks;

import java.awt.Color;

/**
 * One interlock cell of the table: its label and the colour it is shown in (green when the
 * interlock is made, red when it is not).
 */
public class NTFIntStatus {

	String text;
	Color color;

	public NTFIntStatus(String text, Color color) {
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
