/*
 * Swing component that loads one of two bundled PNG images at construction, picked by a system
 * property, and paints it at the top-left corner, fixing all its size hints to the image's
 * dimensions.
 */
package gov.velvetro.controls.applications.syndi.runtime;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.JComponent;

class DisplayPlaceholder extends JComponent {
	private static final String IMAGE_TYPE = "image/png";
	private static final String IMAGE_NAME_FLAT = "empty_background_flat.png";
	private static final String IMAGE_NAME_HINT = "empty_background_hint.png";
	
	private final BufferedImage image;
	
	DisplayPlaceholder() throws IOException {
		// The hint image is shown only when a repository root is configured
		String imageName =
			(System.getProperty("Synoptic.repository-root") == null) ? IMAGE_NAME_FLAT: IMAGE_NAME_HINT;
		// Looked up relative to this class's package; a missing resource raises
		// FileNotFoundException with no message.
		URL u = getClass().getResource(imageName);
		if (u == null) {
			throw new FileNotFoundException();
		}
		InputStream in = u.openStream();
		try {
			@SuppressWarnings("rawtypes")
			Iterator readers = ImageIO.getImageReadersByMIMEType(IMAGE_TYPE);
			// Uses the first registered PNG reader and decodes only image index 0.
			ImageReader reader = (ImageReader)readers.next();
			reader.setInput(ImageIO.createImageInputStream(in));
			image = reader.read(0);
		} finally {
			// Closing in finally releases the stream even when decoding throws, in which case
			// construction fails.
			in.close();
		}
		// Equal size, minimum, maximum and preferred values ask layout managers to keep it exactly
		// image-sized, e.g. 400x300 for a 400x300 image.
		Dimension size = new Dimension(image.getWidth(), image.getHeight());
		setSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
	}
	
	/**
	 * Draws at the origin with no filter; any area beyond the image stays unpainted.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		((Graphics2D)g).drawImage(image, null, 0, 0);
	}
}
