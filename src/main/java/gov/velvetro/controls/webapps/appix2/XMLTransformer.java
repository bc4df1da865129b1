/*
 * Writes a DOM element or an XML input stream to a writer as indented UTF-8 XML, optionally
 * passing it through an XSL stylesheet loaded from a URL when the instance is created.
 */
package gov.velvetro.controls.webapps.appix2;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;

public class XMLTransformer {
    private final static TransformerFactory transformerFactory;    
    static{
        try{    
            transformerFactory=TransformerFactory.newInstance();            
        }catch(Throwable t){
            throw new RuntimeException("Can not create an instance of transformer",t);
        }
    }
    
    /**
     * One Transformer per instance, reused by both transform methods.
     */
    private final Transformer tr;
    
    public XMLTransformer( URL xslUrl) throws Exception{
        if ( xslUrl==null) {
            // A null URL gives an identity transformer, which copies the input unchanged apart
            // from the output settings below.
            tr=transformerFactory.newTransformer();
        } else {
            tr = transformerFactory.newTransformer(new StreamSource(xslUrl.openStream()));
        }
        
        // These properties are set after the transformer is created, so they override the
        // stylesheet's own output settings for method, indent, encoding and standalone.
        tr.setOutputProperty( OutputKeys.METHOD, "xml");
        tr.setOutputProperty( OutputKeys.INDENT, "yes");
        tr.setOutputProperty( OutputKeys.ENCODING, "UTF-8");
        tr.setOutputProperty( OutputKeys.STANDALONE, "yes");
    }
    
    public void transform(Element elem, PrintWriter pw) throws Exception{
        tr.transform( new DOMSource(elem), new StreamResult(pw));
    }
    
    public void transform(InputStream elem, PrintWriter pw) throws Exception{
        tr.transform(new StreamSource(elem), new StreamResult(pw));
    } 
}
