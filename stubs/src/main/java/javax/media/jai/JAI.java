/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging (not served by any registry).
 * Runs the few named operations the code uses with the JDK's imaging (javax.imageio, java.awt.image):
 * "stream" (decode an image from a stream), "encode" (write an image to a stream in a format),
 * "filestore" (write an image to a file in a format) and "scale" (nearest-neighbour scaling).
 * As with JAI, an operation is done when its image is first asked for, and failures are runtime
 * exceptions.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class JAI {
	private JAI() {
	}

	/** "stream": the image decoded from the given input stream. */
	public static RenderedOp create(String operation, Object source) {
		check(operation, "stream");
		return new RenderedOp(operation, () -> {
			BufferedImage image = ImageIO.read((InputStream) source);
			if (image == null)
				throw new IOException("no image decoder for the stream");
			return image;
		});
	}

	/** "filestore": writes the image to the file named by the first parameter, in the format of the second. */
	public static RenderedOp create(String operation, Object source, Object file, Object format) {
		check(operation, "filestore");
		RenderedOp op = new RenderedOp(operation, () -> {
			BufferedImage image = image(source);
			if (!ImageIO.write(image, (String) format, new File((String) file)))
				throw new IOException("no image encoder for " + format);
			return image;
		});
		op.getAsBufferedImage();
		return op;
	}

	/** "encode": writes the image to the output stream in the given format (the last parameter is unused). */
	public static RenderedOp create(String operation, Object source, Object stream, Object format, Object unused) {
		check(operation, "encode");
		RenderedOp op = new RenderedOp(operation, () -> {
			BufferedImage image = image(source);
			if (!ImageIO.write(image, (String) format, (OutputStream) stream))
				throw new IOException("no image encoder for " + format);
			return image;
		});
		op.getAsBufferedImage();
		return op;
	}

	/** "scale": source 0 scaled by parameters 0 and 1 and moved by 2 and 3 (nearest-neighbour). */
	public static RenderedOp create(String operation, ParameterBlock block, RenderingHints hints) {
		check(operation, "scale");
		return new RenderedOp(operation, () -> {
			AffineTransform t = new AffineTransform(block.getFloatParameter(0), 0, 0,
					block.getFloatParameter(1), block.getFloatParameter(2), block.getFloatParameter(3));
			BufferedImage src = image(block.getSource(0));
			try {
				return new AffineTransformOp(t, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(src, null);
			} catch (java.awt.image.ImagingOpException e) {
				// Java2D has no native path for some rasters (float samples); copy the pixels by hand.
				return scaleNearest(src, t);
			}
		});
	}

	private static BufferedImage scaleNearest(BufferedImage src, AffineTransform t) {
		java.awt.geom.Rectangle2D b = t.createTransformedShape(new java.awt.Rectangle(0, 0, src.getWidth(), src.getHeight())).getBounds2D();
		int w = Math.max(1, (int) Math.round(b.getMaxX())), h = Math.max(1, (int) Math.round(b.getMaxY()));
		java.awt.image.WritableRaster out = src.getColorModel().createCompatibleWritableRaster(w, h);
		java.awt.image.Raster in = src.getRaster();
		double[] px = new double[in.getNumBands()];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int sx = (int) Math.floor((x + 0.5 - t.getTranslateX()) / t.getScaleX());
				int sy = (int) Math.floor((y + 0.5 - t.getTranslateY()) / t.getScaleY());
				if (sx >= 0 && sy >= 0 && sx < src.getWidth() && sy < src.getHeight())
					out.setPixel(x, y, in.getPixel(sx, sy, px));
			}
		return new BufferedImage(src.getColorModel(), out, src.isAlphaPremultiplied(), null);
	}

	private static void check(String operation, String expected) {
		if (!expected.equalsIgnoreCase(operation))
			throw new IllegalArgumentException("operation not supported here: " + operation);
	}

	private static BufferedImage image(Object source) {
		if (source instanceof RenderedOp)
			return ((RenderedOp) source).getAsBufferedImage();
		if (source instanceof BufferedImage)
			return (BufferedImage) source;
		throw new IllegalArgumentException("not an image: " + source);
	}
}
