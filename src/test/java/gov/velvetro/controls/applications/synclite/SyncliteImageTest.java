package gov.velvetro.controls.applications.synclite;

import static org.junit.Assert.assertEquals;

import java.awt.image.Raster;

import org.junit.Test;

public class SyncliteImageTest {

	/**
	 * A 2x2 synchrotron light image with attenuation 0 (autoscale) is scaled by its peak and clipped
	 * at 0; with the colour map, 0.5 takes entry 31 of the 64-entry red, green and
	 * blue tables.
	 */
	@Test
	public void scalesByThePeakAndMapsColours() {
		SyncliteImage img = new SyncliteImage(new float[][] {{1, 2, 4, -1}}, 2, 2, 1, 0f);
		Raster gray = img.getBufferedImage(false).getRaster();
		assertEquals(0.25f, gray.getSampleFloat(0, 0, 0), 1e-6);
		assertEquals(0.5f, gray.getSampleFloat(1, 0, 0), 1e-6);
		assertEquals(1.0f, gray.getSampleFloat(0, 1, 0), 1e-6);
		assertEquals(0.0f, gray.getSampleFloat(1, 1, 0), 1e-6);

		Raster colour = img.getBufferedImage(true).getRaster();
		assertEquals(3, colour.getNumBands());
		assertEquals(128 / 255f, colour.getSampleFloat(1, 0, 0), 1e-6);
		assertEquals(1.0f, colour.getSampleFloat(1, 0, 1), 1e-6);
		assertEquals(128 / 255f, colour.getSampleFloat(1, 0, 2), 1e-6);
	}
}
