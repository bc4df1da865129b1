package gov.velvetro.controls.tools.JDomPlus;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Document;
import org.xml.sax.SAXException;

/**
 * <b>Class:</b>           SDAViewerDataSaxBuilder<br>
 * <p>
 * <b>Description:</b><br>
 * <p>
 * Builds a JDOM <tt>Document</tt> of SDAViewer Web page data with a SAX parser and a
 * <tt>SDAViewerDataSaxHandler</tt>, as <tt>SimpleSax2JdomBuilder</tt> does with the simple handler:
 * colval text is kept whole.
 * One builder may be shared: each build gets its own parser and handler.
 * <p>
 */
public class SDAViewerDataSaxBuilder {

	private final SAXParserFactory factory = SAXParserFactory.newInstance();

	/**
	 * Parses the stream to its end and returns the document built.
	 * The stream is not closed.
	 * @param in XML text
	 * @return Document just built
	 */
	public Document build(InputStream in) throws SAXException, IOException, ParserConfigurationException {
		SAXParser p;
		synchronized (factory) {
			p = factory.newSAXParser();
		}
		SDAViewerDataSaxHandler h = new SDAViewerDataSaxHandler();
		p.parse(in, h);
		return h.getDoc();
	}
}
