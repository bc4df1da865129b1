/*
 * Renders the DAQData XML document as plain text by applying the classpath stylesheet
 * xml2plain.xslt to the string that the parent's toString produces. Every constructor forces
 * beQuiet to false after the parent has loaded the options, so a "quiet" option has no effect here
 * and the type attributes stay in the XML the stylesheet reads.
 */
package gov.velvetro.controls.tools.daqdata;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * This class provides XML to plain text transform service.
 */
public class DAQDataPlainTextTransform extends DAQDataXMLTransform {

    private final static String xsltSchema = "xml2plain.xslt";

    //
    // Constructors
    //
    public DAQDataPlainTextTransform() throws ParserConfigurationException {
        super();
        // Runs after option loading, so it overrides any "quiet" or "beQuiet" value that was
        // passed in.
        beQuiet = false;
    }

    public DAQDataPlainTextTransform(Map<String, Boolean> options) throws ParserConfigurationException {
        super(options);
        beQuiet = false;
    }

    public DAQDataPlainTextTransform(Document document) {
        super(document);
        beQuiet = false;
    }

    public DAQDataPlainTextTransform(Document document, Map<String, Boolean> options) {
        super(document, options);
        beQuiet = false;
    }

    //
    // XML to plain text transform
    //
    @Override
    public String toString() {

        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final String xml = super.toString();
            final InputStream xsl = getClass().getResourceAsStream(xsltSchema);

            // The stylesheet is read through a UTF-8 reader, so its bytes are decoded as UTF-8
            // whatever encoding it declares.
            Source xsltSrc = new StreamSource(new InputStreamReader(xsl, Charset.forName("utf-8")));
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSrc);
            Source inSource = new StreamSource(new StringReader(xml));
            Result outputResult = new StreamResult(outputStream);

            transformer.transform(inSource, outputResult);

            // The transformer output is decoded as UTF-8 without an explicit output encoding being
            // set.
            return new String(outputStream.toByteArray(), "utf-8");

        } catch (Exception ex) {

            // Any failure is logged at SEVERE and surfaces to callers of toString as an unchecked
            // RuntimeException.
            Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Exception had been thrown", ex);
            throw new RuntimeException(ex);

        }

    }
}
