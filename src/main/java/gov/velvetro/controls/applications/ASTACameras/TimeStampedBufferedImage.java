/*
 * Holds one camera image in two forms, as PNG bytes and as a BufferedImage redrawn as
 * TYPE_INT_RGB, along with a millisecond timestamp. Instances are built through the static
 * createFrom methods, from a timed binary frame, raw PNG bytes, a BufferedImage or a file. The PNG
 * bytes are the copy that carries tEXt metadata. getMetaData reads keyword/value pairs back from
 * those bytes, and setMetaData re-encodes the image with new pairs and replaces the stored bytes.
 */
package gov.velvetro.controls.applications.ASTACameras;

import com.sun.imageio.plugins.png.PNGMetadata;

import gov.velvetro.controls.tools.timed.TimedBinary;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimeStampedBufferedImage {

	/**
	 * The frame is read as a little-endian int byte count, an int checksum, then the payload. A
	 * count larger than the whole array returns null rather than throwing, and a payload whose sum
	 * does not match the checksum throws ChecksumException.
	 */
	public static TimeStampedBufferedImage createFrom(TimedBinary	binary) throws Exception {
		int i;
		int n = 0;
		byte Byte;
		long cksum = 0;
        Integer Int;

        ByteArrayOutputStream IS = new ByteArrayOutputStream();

		// The whole array is copied into the buffer before any header field is read.
		ByteBuffer bb = ByteBuffer.allocate(binary.getArraySize());
		for (Byte b : binary) {
			bb.put(b.byteValue());
		}
		// set Byte order for Intel little-endian
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.rewind();

		// first word is number of bytes in data stream
		n = bb.getInt();
		if ( n > binary.getArraySize())
			return null;

        // Get the checksum for later on
		cksum = bb.getInt();
        
        // Marks the start of the payload so the checksum pass can reset and read the same bytes
        // again.
        bb.mark();
        for (i = 0; i != n; ++i) {
			Byte = bb.get();
			IS.write(Byte);
		}
        
        // Compute the checksum to verify this image is not corrupt
        // We do this by resetting back to the indicated mark point
        // and then create a checksum by adding the image data read
        // as little-endian ints.
        int checksum = 0;
        bb.reset();
		// Only whole 4-byte words are summed, and the int sum wraps on overflow. For example, a
		// count of 10 sums two ints and leaves out the last two bytes.
		for (i = 0; i != n/4; ++i) {
			Int = bb.getInt();
			checksum += Int;
		}
		if (cksum != checksum) {
            System.out.println("Bad checksum");
            throw new ChecksumException();
        }

        // Now we return the result as a ByteArrayOutputStream
        // because that is what the new TimeStampedBufferedImage 
        // takes as first arg
        return TimeStampedBufferedImage.createFrom(IS, binary.getTime());
	}
	/**
	 * The stream is kept as given, not copied, and decoded straight away.
	 */
	public static TimeStampedBufferedImage createFrom(ByteArrayOutputStream byteArrayOutputStream,
                                                      long ts) 
        throws Exception 
    {
        return new TimeStampedBufferedImage(byteArrayOutputStream, ts);
	}
    public static TimeStampedBufferedImage createFrom(BufferedImage image) 
        throws Exception 
    {
        return new TimeStampedBufferedImage(image, System.currentTimeMillis());
    }
    public static TimeStampedBufferedImage createFrom(File dest) 
        throws Exception 
    {
        return new TimeStampedBufferedImage(dest);
    }
    public BufferedImage getImage() {
		return _image;
	}
    public ByteArrayOutputStream getImageData() {
        return _imageData;
    }
    /**
     * Each call creates a new PNG reader over a copy of the stored bytes and reads the metadata of
     * image 0, casting it to the JDK's internal PNGMetadata class to reach the standard text node.
     * If there is no text node, the result is an empty map. If a keyword appears twice, the later
     * value overwrites the earlier one.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getMetaData() throws Exception {
        HashMap<String, String> mapInAMap = new HashMap<String, String>();
        ImageReader r;
        PNGMetadata m;
        NodeList sections;
        Node n;
        int i;
        r = ImageIO.getImageReadersByFormatName("png").next();
        r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(_imageData.toByteArray())), true);
        m = (PNGMetadata)r.getImageMetadata(0);
        n = m.getStandardTextNode();
        if (n == null)
            return mapInAMap;
        sections = n.getChildNodes();
        for (i = 0; i < sections.getLength(); i++) {
            n = sections.item(i);
            mapInAMap.put(n.getAttributes().getNamedItem("keyword").getNodeValue(),
                          n.getAttributes().getNamedItem("value").getNodeValue());
        }
        return mapInAMap;
    }
    public long getTimestamp() {
        return _ts;
    }
    /**
     * Formats the timestamp to millisecond precision in the default time zone.
     */
    public String getTimestampString() {
        return getTimestampString("yyyy-MM-dd HH:mm:ss.SSS");
    }
    /**
     * Milliseconds since the stored timestamp. For an image loaded from a file, this is the time
     * since it was loaded.
     */
    public long getTimestampLag() {
        return System.currentTimeMillis() - _ts;
    }
    public String getTimestampLagString() {
        return getTimestampLag()+" ms ago";
    }
    public String getTimestampString(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(Long.valueOf(_ts));
    }

    /**
     * Starts from the writer's default metadata for TYPE_INT_RGB and merges in one tEXt node, with
     * one entry per map pair, under the native PNG format. It then writes _image with that
     * metadata into a fresh byte stream. The previous bytes are replaced, so text pairs missing
     * from params are lost. A null key or value throws NullPointerException at toString.
     */
    @SuppressWarnings("unchecked")
    public void setMetaData(HashMap<String, String> params) throws Exception {
        ImageWriter writer;
        ImageWriteParam writeParam;
        IIOMetadata metadata;
        IIOMetadataNode root;
        IIOMetadataNode text;
        IIOImage iioImage1;
        writer = ImageIO.getImageWritersByFormatName("png").next();
        writeParam = writer.getDefaultWriteParam();
        metadata =  writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB), writeParam);
        root = new IIOMetadataNode("tEXt");
        for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
            text = new IIOMetadataNode("tEXtEntry");
            Map.Entry e = (Map.Entry) i.next();
            text.setAttribute("keyword", e.getKey().toString());
            text.setAttribute("value", e.getValue().toString());
            root.appendChild(text);
        }
        text = new IIOMetadataNode("javax_imageio_png_1.0");
        text.appendChild(root);
        metadata.mergeTree("javax_imageio_png_1.0", text);

        _imageData = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(_imageData);
        writer.setOutput(ios);
        iioImage1 = new IIOImage(_image, null, metadata);
        writer.write(metadata,  iioImage1, writeParam);

        ios.close();
    }
    
    /**
     * Redraws any source image into TYPE_INT_RGB so pixel reads elsewhere see one layout. A null
     * input returns null; for example, ImageIO.read returns null for bytes it cannot decode.
     */
    private BufferedImage _convertType(BufferedImage src) {
        if (src==null)
            return null;
        BufferedImage dest = new BufferedImage(src.getWidth(), src.getHeight(), 
                                               BufferedImage.TYPE_INT_RGB);
        dest.getGraphics().drawImage(src, 0, 0,null);
        return dest;
    }
    
    private TimeStampedBufferedImage(ByteArrayOutputStream byteArrayOutputStream, long ts) 
        throws IOException 
    {
        _imageData = byteArrayOutputStream;
		_image = _convertType(
            ImageIO.read(new ByteArrayInputStream(byteArrayOutputStream.toByteArray())));
		_ts = ts;
    }

    /**
     * The PNG bytes are encoded from the image as passed in, not from the converted copy.
     */
    private TimeStampedBufferedImage(BufferedImage image, long ts)
        throws IOException 
    {
		_image = _convertType(image);
		_ts = ts;
        _imageData = new ByteArrayOutputStream();
        ImageIO.write(image, "png", _imageData);
        _imageData.flush();
        _imageData.close();
    }
    /**
     * The timestamp is the time the file was loaded. The file is read twice, once to decode it and
     * once to keep its raw bytes.
     */
    private TimeStampedBufferedImage(File dest)
        throws IOException 
    {
		_image = _convertType(ImageIO.read(dest));
		_ts = System.currentTimeMillis();
        _imageData = new ByteArrayOutputStream();
		_imageData.write(FileUtils.readFileToByteArray(dest));
    }
    
	private BufferedImage _image;
    /**
     * the png data as it was stored in the data archive or on the
     * local hard disc (or ram-disk)
     */
    private ByteArrayOutputStream _imageData;
    private long _ts;
}
