package gov.velvetro.controls.tools.JDomPlus;

import gov.velvetro.controls.webapps.SDA.Colval;

import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Specialized version of {@link SimpleSax2JdomHandler} to construct a lightweight DOM tree
 * for SDAViewer Web page data. Needed because colval data cannot be parsed into
 * children (i.e. markup) because of {@literal <} and {@literal >} may be embedded in the data.
 * <p>
 * Sample code:
 * <pre>
 *    		SDAViewerDataSaxHandler h = null;
 *			URL url = new URL(s);
 *			HttpURLConnection c = (HttpURLConnection) url.openConnection();
 *			c.setRequestMethod("GET");
 *		    SAXParserFactory factory = SAXParserFactory.newInstance();
 *		    SAXParser p = factory.newSAXParser();
 *		    p.parse(c.getInputStream(), h = new SDAViewerDataSaxHandler());
 *			pln(SDAViewerData.dom2String(h.getDoc()));
 * </pre>
 */
public class SDAViewerDataSaxHandler extends SimpleSax2JdomHandler {
	
	private boolean curColval = false;

	/**
	 * Text inside a colval element is buffered and set as a whole when the element ends.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text run into several calls, so colval text is gathered here and set
		// once at the element's end rather than added chunk by chunk.
		if (cur instanceof Colval) {
			if (sb == null)
				sb = new StringBuffer();
			sb.append(ch, start, length);
		} else
			super.characters(ch, start, length);
	}

	/**
	 * Holds colval text since the last element start; null means none has been seen yet.
	 */
	StringBuffer sb = null;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		Element el = null;
		// The match ignores case, so "COLVAL" or "ColVal" also yields a Colval.
		if (! "colval".equalsIgnoreCase(qName)) {
			el = new Element(qName);
		} else {
			el = new Colval();
		}
		int n = attributes.getLength();
		for (int i = 0; i < n; i++) {
			el.setAttribute(attributes.getQName(i),attributes.getValue(i));
		}
		if (cur != null) {
			cur.addContent(el);
		}
		cur = el;
		if (root == null)
			root = cur;
		// Any buffered text is dropped here, so colval text only survives if no element starts
		// inside the colval.
		sb = null; // reset
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// This must run before super.endElement, which moves cur to the parent.
		if (cur instanceof Colval) {
			if (sb != null) {
				cur.setText(sb.toString());
				sb = null;
			}
		}
		super.endElement(uri, localName, qName);
	}
	
}
