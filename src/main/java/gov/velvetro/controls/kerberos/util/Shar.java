/*
 * Builds a label whose icons are tinted copies of a bundled image. Each icon passes the image
 * through a filter that makes opaque pixels transparent and blends partly transparent ones over a
 * chosen color. The label starts disabled, so Swing shows the white-tinted disabled icon until it
 * is enabled.
 */
package gov.velvetro.controls.kerberos.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Shar extends JLabel {
	/**
	 * Stays null when the resource is absent, and then both icons are null.
	 */
	private Image baseImage = null;

	public Shar(Color color) {
		setEnabled(false);
		URL url = getClass().getResource("shar.png");
		if (url != null) {
			baseImage = Toolkit.getDefaultToolkit().getImage(url);
		}
		setIcon(createIcon(color));
		setDisabledIcon(createIcon(Color.WHITE));
	}

	private ImageIcon createIcon(Color color) {
		if (baseImage == null) {
			return null;
		}
		ImageProducer ip = new FilteredImageSource(baseImage.getSource(), new Colorant(color));
		Image img = Toolkit.getDefaultToolkit().createImage(ip);
		return new ImageIcon(img);
	}

	private class Colorant extends RGBImageFilter {
		private final int color;

		Colorant(Color color) {
			this.color = color.getRGB();
		}

		@Override
		public int filterRGB(int x, int y, int rgb) {
			// A fully opaque pixel keeps its RGB but gets alpha zero, so it becomes invisible.
			if ((rgb & 0xff000000) == 0xff000000) {
				return rgb & 0x00ffffff;
			}
			else {
				// Other pixels blend by their own alpha and come out fully opaque: alpha 0 gives
				// exactly the tint color, and alpha 128 gives roughly half tint and half pixel.
				double alpha = ((double) ((rgb >> 24) & 0xff)) / 255;
				return
					0xff000000 |
					(((int) (((color >> 16) & 0xff) * (1 - alpha) + ((rgb >> 16) & 0xff) * alpha)) & 0xff) << 16 |
					(((int) (((color >> 8) & 0xff) * (1 - alpha) + ((rgb >> 8) & 0xff) * alpha)) & 0xff) << 8 |
					(((int) (((color >> 0) & 0xff) * (1 - alpha) + ((rgb >> 0) & 0xff) * alpha)) & 0xff);
			}
		}
	}
}
