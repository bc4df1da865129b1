package gov.velvetro.controls.tools.graphicswindows.glf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class GlfTest {

	private static final Shape LINE = new Line2D.Double(0, 0, 200, 0);

	/** Shapes are laid every advance units along the path, turned to it. */
	@Test
	public void shapeStrokeRepeatsAlongThePath() {
		Shape stroked = new ShapeStroke(new Shape[] { new Rectangle2D.Double(0, 0, 4, 4) }, 50f).createStrokedShape(LINE);
		Rectangle2D b = stroked.getBounds2D();
		assertEquals(-2, b.getMinX(), 1e-6);
		assertEquals(202, b.getMaxX(), 1e-6);
	}

	/** A wave stays within its amplitude (plus half the line width) of the path. */
	@Test
	public void waveStrokeStaysWithinItsAmplitude() {
		Rectangle2D b = new WaveStroke(2f, 20f, 5f).createStrokedShape(LINE).getBounds2D();
		assertTrue(b.getMaxY() <= 6.5 && b.getMaxY() > 4);
		assertTrue(b.getMinY() >= -6.5 && b.getMinY() < -4);
	}

	/** Text laid once stops at the text's end; repeated text runs to the end of the path. */
	@Test
	public void textStrokeRepeatsOnlyWhenAsked() {
		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
		double once = new TextStroke("ab", font, null, false, 0f).createStrokedShape(LINE).getBounds2D().getMaxX();
		double repeated = new TextStroke("ab", font, null, true, 0f).createStrokedShape(LINE).getBounds2D().getMaxX();
		assertTrue(once < 40);
		assertTrue(repeated > 150);
	}

	/** Proportions 3:3:1 give the color stops 0, 3/7, 6/7, 1. */
	@Test
	public void gradientStops() {
		float[] stops = RadialGradientPaintExt.stops(new float[] { 3, 3, 1 }, 4);
		assertEquals(0f, stops[0], 1e-6);
		assertEquals(3f / 7, stops[1], 1e-6);
		assertEquals(6f / 7, stops[2], 1e-6);
		assertEquals(1f, stops[3], 1e-6);
	}
}
