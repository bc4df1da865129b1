/*
 * Stand-in for javax.media.jai.RasterFactory of Java Advanced Imaging (not served by any registry).
 * Hands on to the JDK's sample models and rasters.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class RasterFactory {
	/** A banded sample model: one bank per band, each of width * height samples. */
	public static SampleModel createBandedSampleModel(int dataType, int width, int height, int numBands) {
		return new BandedSampleModel(dataType, width, height, numBands);
	}

	public static WritableRaster createWritableRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point location) {
		return Raster.createWritableRaster(sampleModel, dataBuffer, location);
	}
}
