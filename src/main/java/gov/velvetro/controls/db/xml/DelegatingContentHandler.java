/*
 * Passes each SAX ContentHandler callback unchanged to a wrapped handler, so a subclass overrides
 * only the events it alters and inherits forwarding for the rest.
 */
package gov.velvetro.controls.db.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A ContentHandler that forwards every event to the handler it wraps.
 */
public class DelegatingContentHandler implements ContentHandler {

    /**
     * Set once in the constructor; a null handler makes every callback throw NullPointerException.
     */
    protected final ContentHandler handler;

    public DelegatingContentHandler(final ContentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void characters(final char[] arg0, final int arg1, final int arg2) throws SAXException {
        handler.characters(arg0, arg1, arg2);
    }

    @Override
    public void endDocument() throws SAXException {
        handler.endDocument();
    }

    @Override
    public void endElement(final String arg0, final String arg1, final String arg2) throws SAXException {
        handler.endElement(arg0, arg1, arg2);
    }

    @Override
    public void endPrefixMapping(final String arg0) throws SAXException {
        handler.endPrefixMapping(arg0);
    }

    @Override
    public void ignorableWhitespace(final char[] arg0, final int arg1, final int arg2) throws SAXException {
        handler.ignorableWhitespace(arg0, arg1, arg2);
    }

    @Override
    public void processingInstruction(final String arg0, final String arg1) throws SAXException {
        handler.processingInstruction(arg0, arg1);
    }

    /**
     * Forwarded so the wrapped handler can report positions; unlike the others it declares no
     * SAXException.
     */
    @Override
    public void setDocumentLocator(final Locator arg0) {
        handler.setDocumentLocator(arg0);
    }

    @Override
    public void skippedEntity(final String arg0) throws SAXException {
        handler.skippedEntity(arg0);
    }

    @Override
    public void startDocument() throws SAXException {
        handler.startDocument();
    }

    /**
     * Attributes go on as the same object the parser supplied; parsers may reuse it after the
     * call, so a wrapped handler must copy values it keeps.
     */
    @Override
    public void startElement(final String arg0, final String arg1, final String arg2, final Attributes arg3) throws SAXException {
        handler.startElement(arg0, arg1, arg2, arg3);
    }

    @Override
    public void startPrefixMapping(final String arg0, final String arg1) throws SAXException {
        handler.startPrefixMapping(arg0, arg1);
    }

    /**
     * Without this override the interface's default method would drop the XML declaration instead
     * of passing it on.
     */
    @Override
    public void declaration(final String arg0, final String arg1, final String arg2) throws SAXException {
        handler.declaration(arg0, arg1, arg2);
    }

}
