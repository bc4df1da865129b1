/*
 * Captures an AWT component as an image and writes images as JPEG. imageFromComponent has the
 * component print itself onto an RGB image of its current size. The imageToJPEG overloads encode
 * with an explicit compression quality, and the two-argument forms use 1.0. The file forms open
 * the file, delegate to the stream form and close the file even when encoding fails.
 */
package gov.velvetro.controls.applications.thinlet.Image;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Snapshot of component and save as BufferedImage
     *
     * @param component component to snapshot
     * @return saved BufferedImage
     */
    public static java.awt.image.BufferedImage imageFromComponent(java.awt.Component component) {
        java.awt.Dimension size = component.getSize();
        // Both dimensions must be positive; a zero-size component, such as one not yet laid out,
        // makes this constructor throw IllegalArgumentException.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size.width, size.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g2 = image.createGraphics();

        // Drawing outside the component's size is discarded.
        g2.setClip(0, 0, size.width, size.height);
        // Uses print, which MountainRange overrides to draw without double buffering.
        component.print(g2);
        return image;
    }

    /**
     * Save BufferedImage as JPEG to OutputStream
     *
     * @param out   stream to save BufferedImage
     * @param image BufferedImage to save
     */
    public static void imageToJPEG(OutputStream out, java.awt.image.BufferedImage image, double quality) throws IOException {
        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            // Takes the first JPEG writer that ImageIO finds.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("JPEG").next();
            try {
                ImageWriteParam param = writer.getDefaultWriteParam();
                // Explicit mode must be set first, or setCompressionQuality throws
                // IllegalStateException; quality runs from 0, smallest, to 1, best.
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality((float) quality);
                writer.setOutput(ios);
                // Null metadata and thumbnails, so the writer uses its defaults.
                writer.write(null, new IIOImage(image, null, null), param);
            } finally {
                // Writer and image stream are released whether or not writing succeeded.
                writer.dispose();
                ios.close();
            }
        }
        catch(IOException exp) {
            // The error goes to standard output and is then rethrown unchanged.
            System.out.println("" + exp);
            throw exp;
        }
    }

    public static void imageToJPEG(OutputStream out, java.awt.image.BufferedImage image)
            throws IOException {
        imageToJPEG(out, image, 1.0d);
    }

    /**
     * Save BufferedImage as JPEG to File
     *
     * @param file where save to
     * @param image  BufferedImage to save
     */
    public static void imageToJPEG(String file, java.awt.image.BufferedImage image, double quality)
            throws IOException {
        // Creates or truncates the file before encoding; it is closed in finally even if encoding
        // throws.
        OutputStream out = new FileOutputStream(file);

        try {
            imageToJPEG(out, image, quality);
        } finally {
            out.close();
        }
    }

    public static void imageToJPEG(String file, java.awt.image.BufferedImage image)
            throws IOException {
        OutputStream out = new FileOutputStream(file);

        try {
            imageToJPEG(out, image);
        } finally {
            out.close();
        }
    }
}
