/*
 * Stand-in for cern.jdve.utils.IOUtils of the JDVE charting library (not served by any registry).
 * Writes a component as an image with javax.imageio.
 */
package cern.jdve.utils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class IOUtils {
	public enum ImageFormat {
		PNG("png"), JPEG("jpg"), BMP("bmp");

		private final String name;

		ImageFormat(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private IOUtils() {
	}

	public static void toImage(Component component, OutputStream out, ImageFormat format) throws IOException {
		int w = Math.max(component.getWidth(), 1), h = Math.max(component.getHeight(), 1);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		component.paint(g);
		g.dispose();
		ImageIO.write(image, format.getName(), out);
	}
}
