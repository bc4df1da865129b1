package gov.velvetro.controls.tools.JDomPlus;

import org.jdom.Document;
import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <b>Class:</b>           SimpleSax2JdomHandler<br>
 * <b>Extends:</b>         org.xml.sax.helpers.DefaultHandler<br>
 * <p>
 * <b>Description:</b><br>
 * <p>
 * JDOM approach to building a parse tree that employs SAX parsing.
 * This parser simply creates a JDOM <tt>Document</tt> that has a root that is then
 * used by calling code to start processing the XML tree to do any desired processing.
 * <p>
 */
public class SimpleSax2JdomHandler extends DefaultHandler {

	/**
	 * The first element started becomes root; it stays set after the parse ends.
	 */
	protected Element root = null;
	protected Element cur = null;
    private Document doc = null;

	/**
	 * Returns the document built when the document ends.
	 * @return Document just built
	 */
	public Document getDoc() {
		// Null until endDocument has run.
		return doc;
	}

	/**
	 * Instance method to access root object.
	 * Usually invoked at end of parse by code that uses this class.
	 * <p>
	 * Sample code:
	 * <pre>
	 *   SimpleSax2JdomHandler h = null;
	 *	 URL url = new URL(s);
	 *   HttpURLConnection c = (HttpURLConnection) url.openConnection();
	 *	 c.setRequestMethod("GET");
	 *	 SAXParserFactory factory = SAXParserFactory.newInstance();
	 *	 SAXParser p = factory.newSAXParser();
	 *	 p.parse(c.getInputStream(), h = new SimpleSax2JdomHandler());
	 *	 // Caller's doSomethingInteresting(h) method can now traverse JDOM tree
	 *	 Element root = h.getRoot();
	 * </pre>
	 */
	public Element getRoot() { return root; }

	/**
	 * SAX parse event.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch,start,length);
		// Each call adds its own text node, so one run of text may show up as several adjacent
		// text nodes.
		cur.addContent(s);
	}

	/**
	 * SAX document parse event.
	 */
	@Override
	public void endDocument() throws SAXException {
		// The tree is only wrapped in a Document here, so root has no parent while parsing.
		doc = new Document(root);
	}

	/**
	 * SAX parse event
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Root has no parent during the parse, so after root ends cur becomes null.
		cur = cur.getParent();
	}

	@Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

	/**
	 * SAX parse event.
	 */
	@Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

	/**
	 * SAX parse event.
	 */
	@Override
    public void processingInstruction(String target, String data)
        throws SAXException {
    }

	/**
	 * SAX parse event.
	 */
	@Override
    public void setDocumentLocator(Locator locator) {}

	@Override
    public void skippedEntity(String name) throws SAXException {
    }

	/**
	 * SAX parse event.
	 */
	@Override
    public void startDocument() throws SAXException {
		// Clearing all three fields lets the same handler be reused for another parse.
		cur = null;
		doc = null;
		root = null;
    }

	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
		// The element takes the qName as given; namespaces are not tracked, since prefix-mapping
		// events are ignored.
		Element el = new Element(qName);
		int n = attributes.getLength();
		for (int i = 0; i < n; i++) {
			el.setAttribute(attributes.getQName(i),attributes.getValue(i));
		}
		// Only the first element has no current parent; it becomes root below.
		if (cur != null) {
			cur.addContent(el);
		}
		cur = el;
		if (root == null)
			root = cur;
    }

	@Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

}
