/*
 * Label that paints with shape and text anti-aliasing turned on. The three constructors only
 * forward to JLabel, and all drawing stays with JLabel's own painting.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * JLabel that draws its text anti-aliased.
 */
public class AALabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public AALabel() {
		super();
	}

	public AALabel(String text) {
		super(text);
	}

	public AALabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Both hints must be set before super.paintComponent, which draws the text with this same
		// graphics object.
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paintComponent(g2);
	}
}
