package gov.velvetro.controls.webapps.syndi;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes the images and SVG documents of the web displays to an output stream (a response, or a
 * buffer that is embedded in a page). The stream is not closed.
 */
public class HTTPUtil
{
	private HTTPUtil()
	{
	}

	/**
	 * Writes the image in the given format ("png", "jpeg", ...).
	 */
	public static void output(BufferedImage image, OutputStream out, String format) throws IOException
	{
		if (!ImageIO.write(image, format, out))
			throw new IOException("No image writer for format " + format);
	}

	/**
	 * Writes the DOM document (an SVG document) as UTF-8 XML.
	 */
	public static void output(Document document, OutputStream out) throws IOException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		}
		catch (TransformerException e)
		{
			throw new IOException(e);
		}
		out.flush();
	}
}
