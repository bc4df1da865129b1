/*
 * Stand-in for cern.jdve.utils.TextMetrics of the JDVE charting library (not served by any registry).
 * Font measures taken from the AWT font metrics.
 */
package cern.jdve.utils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class TextMetrics {
	private final FontMetrics metrics;

	private TextMetrics(FontMetrics metrics) {
		this.metrics = metrics;
	}

	public static TextMetrics getMetrics(Font font) {
		return new TextMetrics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font));
	}

	public int getHeight() {
		return metrics.getHeight();
	}

	public int getWidth(String text) {
		return metrics.stringWidth(text);
	}

	public int getAscent() {
		return metrics.getAscent();
	}

	public int getDescent() {
		return metrics.getDescent();
	}

	public int getLeading() {
		return metrics.getLeading();
	}
}
