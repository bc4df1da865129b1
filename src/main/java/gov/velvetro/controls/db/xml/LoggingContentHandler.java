/*
 * Forwards SAX events to a wrapped ContentHandler through its superclass while rebuilding the
 * parsed document as text in one buffer, read back with getRawXml. Element, text,
 * processing-instruction, CDATA, comment and DTD events each append their markup form as they
 * arrive. Three flags shared across callbacks track whether parsing is inside the DTD, inside the
 * external DTD subset or inside an entity, and they decide what is written. The lexical and
 * declaration callbacks fire only if this object is also set as the parser's lexical and
 * declaration handler.
 */
package gov.velvetro.controls.db.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

public class LoggingContentHandler extends DelegatingContentHandler implements
    LexicalHandler, DeclHandler
{
    private final StringBuilder sb = new StringBuilder();
    private static final boolean logDTD = false;
    private boolean inEntity = false;
    private boolean inDTD = false;
    private boolean inExternalDTD = false;
    
    public LoggingContentHandler(final ContentHandler handler) {
        super(handler);
    }
    
    public String getRawXml() {
        return sb.toString();
    }
     
    @Override
    public void startElement(
        final String uri, 
        final String localName, 
        final String qName, 
        final Attributes attr
    ) throws SAXException 
    {
        // The event is passed on before anything is appended, so a SAXException thrown downstream
        // ends the call with the buffer unchanged.
        super.startElement(uri, localName, qName, attr);
        sb.append("<" + qName);
        for(int i = 0, n = attr.getLength(); i < n; i++)
            sb.append(" " + attr.getQName(i) + "=\"" + attr.getValue(i) + "\"");
        sb.append(">");
    }
    
    @Override
    public void endElement(
        final String uri, 
        final String localName, 
        final String qName
    ) throws SAXException 
    {
        super.endElement(uri, localName, qName);
        sb.append("</" + qName + ">");
    }    
    
    @Override
    public void characters(final char[] ch, final int start, final int length)
        throws SAXException
    {
        super.characters(ch, start, length);
        // Text from an expanded entity is dropped because startEntity has already written the
        // reference, so &name; appears once instead of its replacement text.
        if(inEntity)
            return;
        sb.append(ch, start, length);
    }
    
    @Override
    public void ignorableWhitespace(
        final char[] ch, 
        final int start, 
        final int length
    ) throws SAXException
    {
        super.ignorableWhitespace(ch, start, length);
        sb.append(ch, start, length);
    }
    
    @Override
    public void processingInstruction(final String target, final String data)
        throws SAXException 
    {
        super.processingInstruction(target,data);
        sb.append("<?"+target+" "+data+"?>\n");
    }
    
    public void startDTD(
        final String name, 
        final String publicId, 
        final String systemId
    ) throws SAXException 
    {
        sb.append("<!DOCTYPE " + name);
        if(publicId != null)
            sb.append(" PUBLIC");
        else if(systemId != null)
            sb.append(" SYSTEM");
        if(publicId != null)
            sb.append(" \"" + publicId + "\"");
        if(systemId != null)
            sb.append(" \"" + systemId + "\"");
        // The bracket that opens an internal subset is written up front, and endDTD removes it if
        // nothing follows it.
        sb.append(" [\n");
        this.inDTD = true;        
    }
        
    public void endDTD() throws SAXException { 
        this.inDTD = false;
        final int length = sb.length();
        // With no declarations written, startDTD("root", null, "a.dtd") ends as <!DOCTYPE root
        // SYSTEM "a.dtd">; otherwise the internal subset is closed with ].
        if(length >= 3 && sb.subSequence(length - 3, length).equals(" [\n"))
            sb.setLength(length - 3);
        else
            sb.append("]");
        sb.append(">\n");
    }

    public void startEntity(final String name) throws SAXException {
        // "[dtd]" is the SAX name for the external DTD subset, and the declaration callbacks skip
        // their output from this point. Names starting with % are parameter entities and are not
        // written as references.
        if("[dtd]".equals(name))
            this.inExternalDTD = true;
        else if(name.charAt(0) != '%')
            sb.append("&" + name + ";");
        inEntity = true;
    }
    
    public void endEntity(final String name) throws SAXException {
        inEntity = false;
    }
    
    public void startCDATA() throws SAXException {
        sb.append("<![CDATA[");
    }
    
    public void endCDATA() throws SAXException {
        sb.append("]]>");
    }
    
    public void comment(final char[] ch, final int start, final int length)
        throws SAXException
    {
        // Comments outside the DTD and in the internal subset are kept; only those read inside the
        // DTD after the external subset has begun are left out.
        if(inDTD && inExternalDTD)
            return;
        sb.append("<!--");
        sb.append(ch, start, length);
        sb.append("-->\n");
    }
    
    public void elementDecl(final String name, final String model) 
        throws SAXException
    { 
        if(inExternalDTD)
            return;
        sb.append("<!ELEMENT " + name + " " + model + ">\n");
    }
    
    public void attributeDecl(
        final String eName, 
        final String aName, 
        final String type, 
        final String mode, 
        final String value
    ) throws SAXException
    {
        if(inExternalDTD)
            return;
        sb.append("<!ATTLIST " + eName + " " + aName + " " + type);
        if(mode  != null) sb.append(" " + mode);
        if(value != null) sb.append(" \"" + value + "\"");
        sb.append(">\n");
    }

    public void internalEntityDecl(final String name, final String value)
        throws SAXException
    {
        if(inExternalDTD)
            return;
        sb.append("<!ENTITY "+normalizeName(name)+" \""+value+"\">\n");
    }
        
    public void externalEntityDecl(
        final String name, 
        final String publicId, 
        final String systemId
    ) throws SAXException 
    {
        if(inExternalDTD)
            return;
        sb.append("<!ENTITY " + normalizeName(name));
        if(publicId != null)
            sb.append(" PUBLIC");
        else if(systemId != null)
            sb.append(" SYSTEM");
        if(publicId != null)
            sb.append(" \"" + publicId + "\"");
        if(systemId != null)
            sb.append(" \"" + systemId + "\"");
        sb.append(">\n");
    } 
    
    private static final String normalizeName(final String name) {
        // Splits a parameter entity name to match declaration syntax: "%ent" becomes "% ent",
        // giving <!ENTITY % ent ...>, while general entity names pass unchanged.
        return name.charAt(0) == '%' ? "% " + name.substring(1) : name;
    }
}
