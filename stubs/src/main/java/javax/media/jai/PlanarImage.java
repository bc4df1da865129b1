/*
 * Stand-in for javax.media.jai.PlanarImage of Java Advanced Imaging (not served by any registry).
 * Only the colour model choice for a sample model: gray for one band, RGB for three, RGB with
 * alpha for four, using the JDK's component colour model; null for other band counts.
 */
package javax.media.jai;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.SampleModel;

public abstract class PlanarImage {
	public static ColorModel createColorModel(SampleModel sampleModel) {
		int bands = sampleModel.getNumBands();
		if (bands != 1 && bands != 3 && bands != 4)
			return null;
		ColorSpace space = ColorSpace.getInstance(bands == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
		boolean alpha = bands == 4;
		return new ComponentColorModel(space, alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
				sampleModel.getDataType());
	}
}
