/*
 * Builds fixed-height thumbnail images for e-log attachments. getThumbnail picks a route from the
 * file's mime type, its image, video and PDF flags and its extension. The byte-array methods for
 * images, PDFs and video decode the data, measure the source's aspect ratio and draw it into a new
 * RGB image 75 times the scale high, whose width follows that ratio up to four times the height.
 * The ElogFile wrappers for images and video log any failure and fall back to getGenericThumbnail.
 * Video bytes reach the JCodec frame grabber through the in-memory channel class, and the class
 * keeps no state beyond its logger and constant tables.
 */
package gov.velvetro.controls.webapps.Elog.Media;

import gov.velvetro.controls.webapps.Elog.ElogFile;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

public class ElogMedia {
    /**
     * Shared by the static methods: FINEST records which thumbnail route was taken, and WARNING
     * records decode failures before the generic fallback.
     */
    public static final Logger logger = Logger.getLogger(ElogMedia.class.getName()); 
    
    /**
     * Filled once, when the class loads, from the suffixes of the ImageIO readers registered at
     * that moment; getThumbnail compares extensions against it with exact, case-sensitive
     * matching.
     */
    public static final String[] IMAGE_TYPES_SUPPORTED = ImageIO.getReaderFileSuffixes();
    /**
     * Matched case-sensitively as well, so an extension such as "MP4" skips the video route and
     * falls through to the later checks.
     */
    public static final String[] VIDEO_TYPES_SUPPORTED = {"mp4", "avi", "mov"};
    
    /**
     * Resolution used to render the first PDF page before it is shrunk; an 8.5 by 11 inch page
     * comes out 765 by 990 pixels.
     */
    public static final Float PDF_THUMBNAIL_DPI_DEFAULT = 90f;
    
    /**
     * Presents a ByteBuffer as a JCodec SeekableByteChannel so FrameGrab can seek and read a video
     * held in memory. maxPos is the reported size: it starts at the buffer's limit, grows when
     * reads, writes or seeks move past it, and is set directly by truncate.
     */
    private class ByteBufferSeekableByteChannel implements SeekableByteChannel {
        private ByteBuffer backing;
        private int maxPos;
        private boolean open;

        public ByteBufferSeekableByteChannel(ByteBuffer backing) {
            this.backing = backing;
            open = true;
            // ByteBuffer.wrap sets the limit to the array length, so the size starts as the whole
            // video.
            maxPos = backing.limit();
        }

        @Override
        public void close() throws IOException {
            // Only the flag changes; read and write do not check it, so they keep working after
            // close.
            open = false;
        }

        /**
         * A view of bytes 0 to maxPos over the same storage; the duplicate has its own position
         * and limit, so the channel's position is left alone.
         */
        public ByteBuffer getContents() {
            ByteBuffer dup = backing.duplicate();
            dup.position(0);
            dup.limit(maxPos);
            return dup;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public long position() throws IOException {
            return backing.position();
        }

        @Override
        public SeekableByteChannel position(long newPosition) throws IOException {
            // ByteBuffer positions are ints, so the long is narrowed; a position beyond the limit
            // makes ByteBuffer.position throw IllegalArgumentException.
            backing.position((int) newPosition);
            maxPos = Math.max(maxPos, backing.position());
            return this;
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            // End of stream is reported as -1 once the position reaches the limit, as the channel
            // contract requires.
            if (!backing.hasRemaining()) {
                return -1;
            }
            // Never more than the destination can hold. With 10 bytes left and 4096 free, this
            // reads 10, and the next call returns -1.
            int toRead = Math.min(backing.remaining(), dst.remaining());
            // NIOUtils.read takes the next toRead bytes from backing and advances its position;
            // put then advances dst.
            dst.put(NIOUtils.read(backing, toRead));
            maxPos = Math.max(maxPos, backing.position());
            return toRead;
        }

        @Override
        public long size() throws IOException {
            return maxPos;
        }

        @Override
        public SeekableByteChannel truncate(long size) throws IOException {
            // Only the reported size changes; the buffer's contents, limit and position are
            // untouched.
            maxPos = (int) size;
            return this;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            // Writes never grow the buffer. A source larger than the space left is cut short, and
            // the return value tells the caller how much was taken.
            int toWrite = Math.min(backing.remaining(), src.remaining());
            backing.put(NIOUtils.read(src, toWrite));
            maxPos = Math.max(maxPos, backing.position());
            return toWrite;
        }
    }
    
    /**
     * Draws a placeholder: a grey diagonal gradient with the upper-cased extension centred in
     * white bold 16-point Arial. The image is square, 75 times thumbnailScale on each side, so 1.5
     * gives 112 by 112. getThumbnail returns it when there is no mime type or no matching route,
     * and the ElogFile wrappers return it after a failure.
     */
    public static BufferedImage getGenericThumbnail(ElogFile file, Double thumbnailScale, Integer multiplier) {
        BufferedImage thumbnailImage;
        
        final Integer thumbnailHeightBase = 75, thumbnailWidthBase = 75;
                
        String fileExtension = file.getExtension();
        
        Graphics2D g2D = null;
        
        //set the thumbnail scale
        Dimension thumbnailSize = new Dimension((int)(thumbnailWidthBase * thumbnailScale), (int)(thumbnailHeightBase * thumbnailScale));
        
        //set the thumbnail dimensions
        Integer thumbnailHeight = (int)thumbnailSize.getHeight();
        Integer thumbnailWidth = (int)thumbnailSize.getWidth();
        
        // TYPE_INT_RGB has no alpha, so the gradient fill below covers every pixel.
        thumbnailImage = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_RGB);
        
        g2D = thumbnailImage.createGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        // The gradient runs corner to corner, light grey at the top-left to darker grey at the
        // bottom-right.
        GradientPaint paint = new GradientPaint(0, 0, Color.LIGHT_GRAY, thumbnailWidth, thumbnailHeight, Color.GRAY);
        
        g2D.setPaint(paint);
        g2D.fillRect(0, 0, thumbnailWidth, thumbnailHeight);
        
        g2D.setColor(Color.WHITE);
        g2D.setFont(new Font("Arial", Font.BOLD, 16));
        
        // x is (width - text width) / 2, which centres the text horizontally. y is the baseline at
        // (height + font height) / 2, which puts the glyphs near the vertical middle. An extension
        // wider than the image gets a negative x and is clipped on both sides.
        g2D.drawString(fileExtension.toUpperCase(), 
                (thumbnailWidth - g2D.getFontMetrics().stringWidth(fileExtension.toUpperCase())) / 2, 
                (thumbnailHeight + g2D.getFontMetrics().getHeight()) / 2);        
        
        g2D.dispose();

        return thumbnailImage;
    }
    
    public static BufferedImage getImage(byte[] imageData) {
        BufferedImage bufferedImage = null;
        
        return bufferedImage;
    }
    
    public static BufferedImage getImage(ElogFile file) {
        return getImage(file.getBytes());
    }
    
    /**
     * Decodes with the first ImageIO reader that recognises the bytes and draws the result 75
     * times thumbnailScale high. multiplier sets how much larger than the thumbnail box the
     * decoded image may stay before subsampling starts. Throws IOException when no reader matches
     * the data.
     */
    public static BufferedImage getImageThumbnail(byte[] imageData, Double thumbnailScale, Integer multiplier) throws IOException {
        BufferedImage sourceImage = null, thumbnailImage = null;
        
        final Integer thumbnailHeightBase = 75, thumbnailWidthBase = 75;
        
        ImageReader picBuilder = null;
        ImageReadParam readParam = null;
        ImageInputStream imageInputStream;
        
        Graphics2D g2D = null;
        
        Dimension thumbnailSize = new Dimension((int)(thumbnailWidthBase * thumbnailScale), (int)(thumbnailHeightBase * thumbnailScale));
        // Only the width of displaySize is used, as the cap on how wide a wide source may be
        // drawn. Scale 1.0 gives a 75 by 75 box and a 300 pixel cap.
        Dimension displaySize = new Dimension((int)(thumbnailWidthBase * thumbnailScale * 4), (int)(thumbnailHeightBase * thumbnailScale));
        
        imageInputStream = ImageIO.createImageInputStream(new ByteArrayInputStream(imageData));
        
        Iterator<ImageReader> picBuilders = ImageIO.getImageReaders(imageInputStream);
        
        // Raised when the bytes are in no format an installed reader knows; the ElogFile overload
        // turns this into a generic thumbnail.
        if (!picBuilders.hasNext()) {
            throw new IOException("No reader available for supplied image stream.");
        }
        
        picBuilder = picBuilders.next();
        readParam = picBuilder.getDefaultReadParam();
        
        // With forward-only seeking and metadata ignored, the reader can discard consumed bytes;
        // reading image 0 needs nothing earlier in the stream.
        picBuilder.setInput(imageInputStream, true, true);
        
        // subsample large images while reading so the full-size image is never decoded
        int scale = 1;
        // getAspectRatio is width over height, so landscape images are measured by width and
        // portrait or square ones by height. With scale 1.0 and multiplier 2 the limit is 150
        // pixels: a 1200 by 800 image has ratio 1.5 and 1200 > 150, so scale = floor(1200 / 150) =
        // 8 and a 150 by 100 image is decoded. Images within the limit keep scale 1.
        if (picBuilder.getAspectRatio(0) > 1) {
            if (picBuilder.getWidth(0) > thumbnailSize.getWidth() * multiplier) {
                scale = (int)Math.floor(picBuilder.getWidth(0) / ((thumbnailSize.getWidth() * multiplier)));
            }
        }
        else if (picBuilder.getHeight(0) > thumbnailSize.getHeight() * multiplier) {
                scale = (int)Math.floor(picBuilder.getHeight(0) / ((thumbnailSize.getHeight() * multiplier)));
        }
        
        // Keeps every scale-th pixel in both directions, starting at the top-left, so the decoded
        // image is about 1/scale of the original on each side.
        readParam.setSourceSubsampling(scale, scale, 0, 0);
        
        sourceImage = picBuilder.read(0, readParam);
        
        Double thumbnailHeight, thumbnailWidth;
        
        thumbnailHeight = thumbnailSize.getHeight();
        
        // The width follows the original aspect ratio. For 1200 by 800 at scale 1.0 it is 75 * 1.5
        // = 112.5, below 300, and intValue truncates it to 112. A 4000 by 500 panorama would need
        // 600, so it is capped at 300 and drawn squeezed into 300 by 75.
        if (thumbnailHeight * picBuilder.getAspectRatio(0) < displaySize.getWidth())
            thumbnailWidth = thumbnailHeight * picBuilder.getAspectRatio(0);
        else
            thumbnailWidth = displaySize.getWidth();
        
        thumbnailImage = new BufferedImage(thumbnailWidth.intValue(), thumbnailHeight.intValue(), BufferedImage.TYPE_INT_RGB);
        
        g2D = thumbnailImage.createGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // White goes under the image so that transparent source pixels show white rather than the
        // black of a new TYPE_INT_RGB image.
        g2D.setColor(Color.WHITE);
        g2D.fillRect(0, 0, thumbnailWidth.intValue(), thumbnailHeight.intValue());
        
        // drawImage stretches the whole decoded image into the thumbnail rectangle, so subsampling
        // and this final resize together set the scale.
        g2D.drawImage(sourceImage, 0, 0, thumbnailWidth.intValue(), thumbnailHeight.intValue(), null);
        
        g2D.dispose();

        return thumbnailImage;
    }
    
    /**
     * A decode failure never reaches the caller. Any Exception or Error, including
     * OutOfMemoryError on a huge image, is logged at WARNING with the file id and name and
     * replaced by a generic thumbnail.
     */
    public static BufferedImage getImageThumbnail(ElogFile file, Double thumbnailScale, Integer multiplier) throws IOException {
        try {
            return getImageThumbnail(file.getBytes(), thumbnailScale, multiplier);
        } catch(Exception e) {
            logger.log(Level.WARNING, String.format("An Exception occured while trying to generate an image thumbnail for file id: %1$d, filename: %2$s", file.getId(), file.getName()), e);
        } catch(Error err) {
            logger.log(Level.WARNING, String.format("An Error occured while trying to generate an image thumbnail for file id: %1$d, filename: %2$s", file.getId(), file.getName()), err);
        }
        
        // Reached only when the try block did not return.
        logger.log(Level.FINEST, String.format("Image thumbnail creation failed, generating generic thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                file.getId(), file.getName(), file.getMimeType()));
        return getGenericThumbnail(file, thumbnailScale, multiplier);
    }
    
    /**
     * Renders page one of a PDF at PDF_THUMBNAIL_DPI_DEFAULT and shrinks it with the same height
     * and width-cap rules as image thumbnails. Returns null when the document has no pages, and
     * throws IOException when PDFBox cannot parse the bytes.
     */
    public static BufferedImage getPDFThumbnail(byte[] thumbnailData, Double thumbnailScale) throws IOException {
        BufferedImage sourceImage = null, thumbnailImage = null;
                
        final Integer thumbnailHeightBase = 75, thumbnailWidthBase = 75;
        
        Dimension thumbnailSize, displaySize;
        thumbnailSize = new Dimension((int)(thumbnailWidthBase * thumbnailScale), (int)(thumbnailHeightBase * thumbnailScale));
        displaySize = new Dimension((int)(thumbnailWidthBase * thumbnailScale * 4), (int)(thumbnailHeightBase * thumbnailScale));
        
        // try-with-resources closes the PDDocument even if rendering throws.
        try (PDDocument document = PDDocument.load(thumbnailData)) {
            PDFRenderer pdfRenderer = new PDFRenderer(document);
            
            if (document.getPages().getCount() > 0) {
                // Page index 0 is the first page; ImageType.RGB gives an opaque image.
                sourceImage = pdfRenderer.renderImageWithDPI(0, PDF_THUMBNAIL_DPI_DEFAULT, ImageType.RGB);
            
                Double thumbnailHeight, thumbnailWidth;
                Double aspectRatio;
                Graphics2D g2D = null;

                thumbnailHeight = thumbnailSize.getHeight();
                
                // A letter-size page renders at 765 by 990, a ratio of about 0.773, so at scale
                // 1.0 the width is 75 * 0.773 = 57.9, truncated to 57.
                aspectRatio = (double)sourceImage.getWidth()/sourceImage.getHeight();
                
                if (thumbnailHeight * aspectRatio < displaySize.getWidth())
                    thumbnailWidth = thumbnailHeight * aspectRatio;
                else
                    thumbnailWidth = displaySize.getWidth();
                
                thumbnailImage = new BufferedImage(thumbnailWidth.intValue(), thumbnailHeight.intValue(), BufferedImage.TYPE_INT_RGB);
                
                g2D = thumbnailImage.createGraphics();
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
                g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                
                g2D.fillRect(0, 0, thumbnailWidth.intValue(), thumbnailHeight.intValue());
                
                // getScaledInstance with SCALE_SMOOTH does the shrinking, and the drawImage size
                // matches it, so no second resize is applied.
                g2D.drawImage(sourceImage.getScaledInstance(thumbnailWidth.intValue(), thumbnailHeight.intValue(), Image.SCALE_SMOOTH), 0, 0, thumbnailWidth.intValue(), thumbnailHeight.intValue(), null); 
                g2D.dispose();
            }
        }
        
        return thumbnailImage;
    }
    
    public static BufferedImage getPDFThumbnail(ElogFile file, Double thumbnailScale, Integer multiplier) throws IOException {
        logger.log(Level.FINEST, String.format("PDF thumbnail creation failed, generating generic thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                file.getId(), file.getName(), file.getMimeType()));
        return getGenericThumbnail(file, thumbnailScale, multiplier);
    }
    
    /**
     * Chooses the thumbnail route from the file's metadata. A null or empty mime type always gives
     * a generic thumbnail. Otherwise the checks run in order: image, then video, then PDF. The
     * image and video routes need both the type flag and an extension in their list, compared
     * case-sensitively, while the PDF route accepts either the flag or a case-insensitive "pdf"
     * extension. Anything else gets the generic thumbnail.
     */
    public static BufferedImage getThumbnail(ElogFile file, Double thumbnailScale, Integer multiplier) throws IOException, JCodecException {
        BufferedImage thumbnail = null;
        
        String fileExtension = file.getExtension();
        
        if (file.getMimeType() == null || file.getMimeType().length() <= 0 )
        {
            logger.log(Level.FINEST, String.format("Generating generic thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                    file.getId(), file.getName(), file.getMimeType()));
            thumbnail = getGenericThumbnail(file, thumbnailScale, multiplier);
        }
        else {
            // Example: isImage true with extension "png" lands here when a PNG reader is
            // installed; "PNG" lands here only if some reader lists that spelling, otherwise it
            // falls through.
            if (file.isImage() && Arrays.asList(IMAGE_TYPES_SUPPORTED).contains(fileExtension)) {
                logger.log(Level.FINEST, String.format("Generating image thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                        file.getId(), file.getName(), file.getMimeType()));
                thumbnail = getImageThumbnail(file, thumbnailScale, multiplier);
            }
            else if (file.isVideo() && Arrays.asList(VIDEO_TYPES_SUPPORTED).contains(fileExtension)) { 
                logger.log(Level.FINEST, String.format("Generating video thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                        file.getId(), file.getName(), file.getMimeType()));
                thumbnail = getVideoThumbnail(file, thumbnailScale, multiplier);
            }
            else if (file.isPDF() || fileExtension.equalsIgnoreCase("pdf")) {
                logger.log(Level.FINEST, String.format("Generating pdf thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                        file.getId(), file.getName(), file.getMimeType()));
                thumbnail = getPDFThumbnail(file, thumbnailScale, multiplier);
            }
            else { 
                logger.log(Level.FINEST, String.format("Generating generic thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                        file.getId(), file.getName(), file.getMimeType()));
                thumbnail = getGenericThumbnail(file, thumbnailScale, multiplier);
            }
        }
        
        return thumbnail;
    }
    
    /**
     * Grabs frame 0 of an in-memory video with JCodec, converts it to RGB and copies it into a
     * BufferedImage. It then scales that image like the image and PDF thumbnails and overlays a
     * white play triangle near the bottom-right corner. Throws when JCodec cannot open or decode
     * the stream; the ElogFile overload catches that.
     */
    public static BufferedImage getVideoThumbnail(byte[] videoData, Double thumbnailScale, Integer multiplier) throws IOException, JCodecException {
        BufferedImage thumbnailImage = null;
        
        int frameNumber = 0;
                
        final Integer thumbnailHeightBase = 75, thumbnailWidthBase = 75, pointerSize = 10;
        
        Dimension thumbnailSize, displaySize;
        thumbnailSize = new Dimension((int)(thumbnailWidthBase * thumbnailScale), (int)(thumbnailHeightBase * thumbnailScale));
        displaySize = new Dimension((int)(thumbnailWidthBase * thumbnailScale * 4), (int)(thumbnailHeightBase * thumbnailScale));
        
        // The channel class is an inner class, so an enclosing ElogMedia instance is needed to
        // create it; ByteBuffer.wrap shares videoData rather than copying it.
        SeekableByteChannel videoByteChannel = new ElogMedia().new ByteBufferSeekableByteChannel(ByteBuffer.wrap(videoData));
        
        FrameGrab frameGrab = new FrameGrab(videoByteChannel);
                
        // Positions the grabber at the first frame before getNativeFrame decodes it.
        frameGrab.seekToFramePrecise(frameNumber);
        
        Picture nativeFrame = frameGrab.getNativeFrame();
        
        // Frames not already in RGB are converted with the transform ColorUtil supplies; the
        // output picture keeps the frame's size and crop.
        if (nativeFrame.getColor() != ColorSpace.RGB) {
            Transform transform = ColorUtil.getTransform(nativeFrame.getColor(), ColorSpace.RGB);
            Picture out = Picture.create(nativeFrame.getWidth(), nativeFrame.getHeight(), ColorSpace.RGB, nativeFrame.getCrop());
            transform.transform(nativeFrame, out);
            nativeFrame = out;
        }
        
        BufferedImage sourceImage = new BufferedImage(nativeFrame.getWidth(), nativeFrame.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        
        // This array is the raster's own storage, so writing into it fills sourceImage directly.
        byte[] imageBytes = ((DataBufferByte) sourceImage.getRaster().getDataBuffer()).getData();
        
        // copy the RGB plane of the frame into the image raster, three bytes per pixel
        int[] data = nativeFrame.getPlaneData(0);
        // Both strides are width times three bytes. They are equal because sourceImage was created
        // with the frame's width, so both offsets advance together; a 640 wide frame gives 1920
        // per row.
        int stride = sourceImage.getWidth() * 3;
        int stride2 = nativeFrame.getWidth() * 3;
        int srcOffset = 0;
        int dstOffset = 0;
        
        for (int line = 0; line < sourceImage.getHeight(); line++, srcOffset += stride2, dstOffset += stride) {
            for (int id = dstOffset, is = srcOffset; id < dstOffset + stride; id += 3, is += 3) {
                // Each int sample is narrowed to a byte and copied in the order it appears in the
                // plane.
                imageBytes[id] = (byte) data[is];
                imageBytes[id + 1] = (byte) data[is + 1];
                imageBytes[id + 2] = (byte) data[is + 2];
            }
        }
        
        Double thumbnailHeight, thumbnailWidth;
        Double aspectRatio;
        Graphics2D g2D = null;

        thumbnailHeight = thumbnailSize.getHeight();
        
        aspectRatio = (double)sourceImage.getWidth()/sourceImage.getHeight();
        
        // A 1920 by 1080 frame has ratio 1.778, so at scale 1.0 the width is 133.3, truncated to
        // 133 and under the 300 cap.
        if (thumbnailHeight * aspectRatio < displaySize.getWidth())
            thumbnailWidth = thumbnailHeight * aspectRatio;
        else
            thumbnailWidth = displaySize.getWidth();
        
        thumbnailImage = new BufferedImage(thumbnailWidth.intValue(), thumbnailHeight.intValue(), BufferedImage.TYPE_INT_RGB);
                        
        g2D = thumbnailImage.createGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        g2D.fillRect(0, 0, thumbnailWidth.intValue(), thumbnailHeight.intValue());
                
        g2D.drawImage(sourceImage.getScaledInstance(thumbnailWidth.intValue(), thumbnailHeight.intValue(), Image.SCALE_SMOOTH), 0, 0, thumbnailWidth.intValue(), thumbnailHeight.intValue(), null);
        
        g2D.setColor(Color.WHITE);
        g2D.setStroke(new BasicStroke(1));
        
        // With pointerSize 10 the points are (w-20, h-10), (w-20, h-20) and (w-10, h-15), a
        // right-pointing marker 10 pixels tall. In a 133 by 75 thumbnail it spans x 113 to 123 and
        // y 55 to 65. The outline is drawn fully opaque.
        g2D.drawPolygon(new int[]{(int)(thumbnailWidth - pointerSize*2), (int)(thumbnailWidth - pointerSize*2), (int)(thumbnailWidth - pointerSize)}, new int[]{(int)(thumbnailHeight - pointerSize), (int)(thumbnailHeight - pointerSize*2), (int)(thumbnailHeight - pointerSize*1.5)}, 3);
        
        // Drawing after this blends at 50 percent, so the filled triangle lets the frame show
        // through while the outline drawn before stays solid.
        g2D.setComposite(AlphaComposite.SrcOver.derive(0.5f));
        
        g2D.fillPolygon(new int[]{(int)(thumbnailWidth - pointerSize*2), (int)(thumbnailWidth - pointerSize*2), (int)(thumbnailWidth - pointerSize)}, new int[]{(int)(thumbnailHeight - pointerSize), (int)(thumbnailHeight - pointerSize*2), (int)(thumbnailHeight - pointerSize*1.5)}, 3);
        
        g2D.dispose();
        
        return thumbnailImage;
    }
    
    /**
     * Same fallback as the image wrapper: any Exception or Error from reading or decoding the
     * video is logged at WARNING and a generic thumbnail is returned, so decode failures do not
     * escape.
     */
    public static BufferedImage getVideoThumbnail(ElogFile file, Double thumbnailScale, Integer multiplier) throws IOException, JCodecException {
        try {
            return getVideoThumbnail(file.getBytes(), thumbnailScale, multiplier);
        } catch(Exception e) {
            logger.log(Level.WARNING, String.format("An Exception occured while trying to generate a video thumbnail for file id: %1$d, filename: %2$s", file.getId(), file.getName()), e);
        } catch(Error err) {
            logger.log(Level.WARNING, String.format("An Error occured while trying to generate a video thumbnail for file id: %1$d, filename: %2$s", file.getId(), file.getName()), err);
        }
        
        logger.log(Level.FINEST, String.format("Video thumbnail creation failed, generating generic thumbnail for file id: %1$d, filename: %2$s, mime type: %3$s.", 
                file.getId(), file.getName(), file.getMimeType()));
        return getGenericThumbnail(file, thumbnailScale, multiplier);
    }
}
