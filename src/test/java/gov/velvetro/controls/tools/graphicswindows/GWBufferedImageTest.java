package gov.velvetro.controls.tools.graphicswindows;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class GWBufferedImageTest {

	/** A single int is the width, with or without a background paint; the height is the default. */
	@Test
	public void widthConstructors() {
		GWBufferedImage image = new GWBufferedImage(400);
		assertEquals(400, image.getWidth());
		assertEquals(556, image.getHeight());
		assertEquals(300, new GWBufferedImage(300, Color.gray).getWidth());
	}
}
