/*
 * Writes a captured component to a stream either as text or as an image. For images, an ImageIO
 * writer is looked up for the MIME type selected by PNG_IMAGE or JPG_IMAGE and encodes the
 * component's image. For text, the component's string form is written out.
 */
package gov.velvetro.controls.framework.capture;

import java.awt.Component;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * A base class for <code>CaptureHandler</code>s that produce images or text.
 * 
 */
public abstract class MaterialHandler extends CaptureHandler {
	/**
	 * Indexes into MIME_TYPES: 0 selects image/png and 1 selects image/jpeg.
	 */
	static int PNG_IMAGE = 0;
	static int JPG_IMAGE = 1;

	private static final String[] MIME_TYPES = new String[] { "image/png", "image/jpeg" };

	/**
     * Returns <code>true</code>.
     * 
     * @see gov.velvetro.controls.framework.capture.CaptureHandler#isMultimodal()
     */
	public boolean isMultimodal() {
		return true;
	}

	// mtype 0 writes text, mtype 1 writes an image
	static void writeDataToStream(Component comp, OutputStream os, int mtype, int type, Object[] param) throws Exception {
		// Any mtype other than 0 or 1 writes nothing.
		if (mtype == 0)
			writeTextToStream(comp, os, type, param);
		else if (mtype == 1) writeImageToStream(comp, os, type, param);
	}

	private static void writeImageToStream(Component comp, OutputStream os, int type, Object[] param) throws Exception {

		Iterator writers = ImageIO.getImageWritersByMIMEType(MIME_TYPES[type]);

		ImageWriter wr = null;
		if (writers.hasNext())
			wr = (ImageWriter) writers.next();
		else {
			throw new Exception("Image format not supported");
		}

		// No thumbnails and null metadata, so the writer uses its defaults.
		IIOImage dataToWrite = new IIOImage(componentToImage(comp), new ArrayList(), null);
		MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(os);
		wr.setOutput(ios);
		wr.write(dataToWrite);
		// Closing the cache stream flushes the encoded bytes into os, and os itself stays open.
		ios.close();
	}

	private static void writeTextToStream(Component comp, OutputStream os, int type, Object[] param) throws Exception {
		// param[0] and param[1] must be Strings and are passed in swapped order. The text is
		// encoded with the platform default charset.
		StringBuffer sb = componentToString(comp, (String) param[1], (String) param[0]);
		os.write(sb.toString().getBytes());
	}
}
