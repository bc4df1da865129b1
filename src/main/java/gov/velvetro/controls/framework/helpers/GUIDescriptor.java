/*
 * Reads frame-descriptor XML into a table of WidgetStub items keyed by their id attribute, with a
 * SAX handler that links children to parents. The root element's attributes are merged into the
 * descriptor's own attribute set. Each nested element becomes a stub, and its text is read as a
 * whitespace-separated list of further child ids. appendData can be called on several URLs in
 * turn: items and root attributes carry over between calls, while the parser is created once and
 * kept in a static field. All parse and validation errors are collected and raised together as one
 * GUIException at the end.
 */
package gov.velvetro.controls.framework.helpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class GUIDescriptor {

    /**
     * Static and created on first use, so every descriptor shares one parser with namespaces,
     * validation and external entities switched off.
     */
    private static SAXParser parser = null;

    private Attributes attrs = null;
    /**
     * Maps each id to its WidgetStub and grows across appendData calls.
     */
    private Hashtable items = new Hashtable();
    /**
     * Collects parse, validation and element errors; appendData throws if any are present after
     * parsing.
     */
    private ArrayList errors = new ArrayList();

    private String docType = null;

    public GUIDescriptor() {
    }

    public long appendData(URL url) throws Exception {

        if (url == null) throw new NullPointerException("Descriptor URL not found");

        long t1 = System.currentTimeMillis();

        // reuse instantiated parser? Jury's out.
        if (parser == null) {
            parser = SAXParserFactory.newInstance().newSAXParser();
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/validation", false);
            // do not resolve external entities
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }

        // make/reset handler
        DefaultHandler handler = new ResourceHandler();

        // Resetting docType makes the first element of each new document be treated as its root.
        docType = null;
        InputSource ins = null;
        InputStream ist = null;
        try {
            ist = url.openStream();
            ins = new InputSource(ist);
            // Parses from the raw stream. The finally block closes the stream even when parsing
            // throws.
            parser.parse(ist, handler);
        } finally {
            try {
                ist.close();
            } catch (Exception ignore) {
            }
        }

        long t2 = System.currentTimeMillis();

        // Errors are listed on the console and then raised as one GUIException, so a single bad
        // element fails the whole load.
        if (errors.size() > 0) {
            System.err.println("\nParsing exceptions for " + url.toString() + ":");
            for (int i = 0; i < errors.size(); i++) {
                Exception e = (Exception) errors.get(i);
                System.err.println("  " + (i) + ". " + e.getMessage());
            }
            throw new GUIException("Error parsing frame descriptor.\nSee console output for details.");
        }

        // Returns the elapsed milliseconds of opening and parsing only, excluding the error
        // report.
        return (t2 - t1); // parse time
    }

    public WidgetStub getItem(String id) {
        return (WidgetStub) items.get(id);
    }

    private void setAttributes(Attributes attrs) {
        this.attrs = attrs;
    }

    public Attributes getAttributes() {
        return attrs;
    }

    public String getAttribute(String attr) {
        if (attrs == null) return null;
        return attrs.getValue(attr);
    }

    /**
     * Runs at end of document and records a GUIException for each stub whose isValid() is false.
     */
    private void validate() {

        // every widget stub must be valid
        for (Iterator iter = items.values().iterator(); iter.hasNext();) {
            WidgetStub stub = (WidgetStub) iter.next();

            if (!stub.isValid()) {
                errors.add(
                        new GUIException("Invalid element reference", stub.getId()));
            }
        }
    }

    class ResourceHandler extends DefaultHandler {

        /**
         * Index 0 is the innermost open element. Null is pushed for the root and for elements that
         * failed, so each endElement can pop one entry.
         */
        ArrayList stack = new ArrayList();
        StringBuffer charBuffer = new StringBuffer();

        public ResourceHandler() {
        }

        public void characters(char[] ch, int start, int len) {

            // Text outside any open element is ignored. Other text accumulates until the next
            // endElement consumes it.
            if (stack.size() == 0) return; // root CHARACTERS event

            charBuffer.append(new String(ch).substring(start, start + len));
        }

        // these two methods are naturally available--no need to override
        // though convenient sometimes to see the order of events
        public void startDocument() {
        }

        public void endDocument() {
            // the whole document is now parsed
            validate();
        }

        public void startElement(
                String namespaceURI,
                String localName,
                String qName,
                Attributes attrs) {

            WidgetStub stub = null;

            // The first element of a document sets docType. Its attributes are merged into the
            // descriptor's own, with new values winning over those from earlier documents.
            if (docType == null) {

                // root element
                docType = qName;
                GUIDescriptor.this.setAttributes(
                        joinAttributes(GUIDescriptor.this.getAttributes(), attrs));

            } else { // subelement

                try {

                    String id = attrs.getValue(GUIConstants.ID);
                    if (id == null) {
                        // An element without an id attribute is recorded as an error; a null is
                        // still pushed so the element's end event stays balanced.
                        throw new GUIException("Attribute 'id' not found", qName);
                    }

                    WidgetStub item = GUIDescriptor.this.getItem(id);
                    if (item == null) {
                        item = new WidgetStub(id);
                        GUIDescriptor.this.items.put(id, item);
                    } else {
                        // clear DOM attribute set and replace with defaults
                        item.clearAndSave();
                    }
                    item.setAttributes(joinAttributes(item.getAttributes(), attrs));

                    // Only a non-null top of stack becomes the parent, so direct children of the
                    // root are not added to any stub.
                    if (stack.size() > 0) {
                        WidgetStub p = (WidgetStub) stack.get(0);
                        if (p != null)
                            p.addItem(item);
                    }

                    stub = item;

                } catch (Exception e) {
                    errors.add(e);
                }
            }

            stack.add(0, stub); // possibly null
        }

        /**
         * Values from a2 go in first, skipping blank ones; a1 values are added only for names
         * absent from a2. For example, a1 {class="A", id="x"} and a2 {class="B", title=" "} give
         * class="B" and id="x". Because the overlap check reads a2 directly, a blank a2 value
         * still keeps the a1 value of the same name out.
         */
        private Attributes joinAttributes(Attributes a1, Attributes a2) {

            // merges a1 (existing) and a2 (new) attribute sets
            AttributesImpl attrs = new AttributesImpl();

            // write non-blank a2 items first
            for (int i = 0, n = a2.getLength(); i < n; i++) {

                String value = a2.getValue(i);
                if (value == null || value.trim().length() == 0) {
                    continue;
                }

                attrs.addAttribute(a2.getURI(i), a2.getLocalName(i),
                        a2.getQName(i), a2.getType(i), value);
            }

            if (a1 == null) return attrs;

            for (int i = 0, n = a1.getLength(); i < n; i++) {
                if (a2.getValue(a1.getQName(i)) == null) { // on overlap a2 value wins
                    attrs.addAttribute(a1.getURI(i), a1.getLocalName(i),
                            a1.getQName(i), a1.getType(i), a1.getValue(i));
                }
            }

            return attrs;
        }

        public void endElement(String namespaceURI, String localName, String qName) {

            // process accumulated text as a list of child ids
            if (charBuffer.length() > 0) {

                // Text inside an element is read as ids of children of that element's stub, split
                // on LIST_DELIMITERS.
                WidgetStub parent = (WidgetStub) stack.get(0);

                StringTokenizer tokens = new StringTokenizer(
                        charBuffer.toString(),
                        GUIConstants.LIST_DELIMITERS, false);
                while (tokens.hasMoreTokens()) {
                    String id = tokens.nextToken();
                    WidgetStub stub = GUIDescriptor.this.getItem(id);
                    // An unknown id gets a new stub, which is registered in items unless it is
                    // "!default"; the "!default" stub is still added to the parent.
                    if (stub == null) {
                        stub = new WidgetStub(id);
                        if (!id.equals(GUIConstants.KEYWORD_DEFAULT)) {
                            GUIDescriptor.this.items.put(stub.getId(), stub);
                        }
                    }

                    parent.addItem(stub);
                }
                // The buffer is emptied after use so the next element's text starts fresh.
                charBuffer.delete(0, charBuffer.length());
            }
            stack.remove(0);
        }

        /**
         * SAX warnings, errors and fatal errors all go to the same list, so even a warning makes
         * appendData throw.
         */
        public void error(SAXParseException ex) {
            GUIDescriptor.this.errors.add(ex);
        }

        public void fatalError(SAXParseException ex) {
            GUIDescriptor.this.errors.add(ex);
        }

        public void warning(SAXParseException ex) {
            GUIDescriptor.this.errors.add(ex);
        }

    }

}
