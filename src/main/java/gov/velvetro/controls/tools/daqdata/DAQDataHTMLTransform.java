/*
 * Renders the DAQData XML document as HTML. toString takes the parent's serialized XML string and
 * runs it through one of two XSLT stylesheets loaded from the classpath, picked by the
 * includeDrf2IntoHtml flag. Options arrive as a string-keyed Boolean map, through either the
 * document-plus-map constructor or the map-only constructor, and createOptions builds such a map.
 */
package gov.velvetro.controls.tools.daqdata;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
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
 * Class that transforms DAQData Protobuf structures into HTML using an XSLT
 * stylesheet.
 */
public final class DAQDataHTMLTransform extends DAQDataXMLTransform {

    /**
     * Chooses the stylesheet in toString: true selects xml2html.xslt and false selects
     * xml2htmlXdrf2.xslt. The option keys "include-drf2" or "includeDrf2IntoHtml" set it.
     */
    private boolean includeDrf2IntoHtml = false;
    private final static String xsltSchemaFull = "xml2html.xslt";
    private final static String xsltSchemaXcludingRequest = "xml2htmlXdrf2.xslt";

    //
    // Construction
    //
    public DAQDataHTMLTransform() throws ParserConfigurationException {

    }

    /**
     * Wraps the given document, then applies the options, including the parent's ISO time, quiet
     * and request flags.
     */
    public DAQDataHTMLTransform(Document document, Map<String, Boolean> options) {

        super(document);
        loadOptions(options);

    }

    public DAQDataHTMLTransform(Document document) {

        super(document);

    }

    /**
     * The implicit parent no-arg constructor has already built a fresh document before the options
     * are applied here.
     */
    public DAQDataHTMLTransform(final Map<String, Boolean> options) throws ParserConfigurationException {

        loadOptions(options);

    }

    /**
     * Keys match case-insensitively, each under a short or a long alias, and unknown keys are
     * ignored. If both aliases are present, the one iterated last wins. A null value for a
     * recognized key fails on unboxing.
     */
    private void loadOptions(Map<String, Boolean> options) {

        if (options == null) {
            throw new NullPointerException();
        }

        for (Map.Entry<String, Boolean> opt : options.entrySet()) {

            if (opt.getKey().equalsIgnoreCase("iso-time") || opt.getKey().equalsIgnoreCase("useISOTime")) {
                useISOTime = opt.getValue();
            }

            if (opt.getKey().equalsIgnoreCase("quiet") || opt.getKey().equalsIgnoreCase("beQuiet")) {
                beQuiet = opt.getValue();
            }

            if (opt.getKey().equalsIgnoreCase("request") || opt.getKey().equalsIgnoreCase("includeRequest")) {
                includeRequest = opt.getValue();
            }

            if (opt.getKey().equalsIgnoreCase("include-drf2") || opt.getKey().equalsIgnoreCase("includeDrf2IntoHtml")) {
                includeDrf2IntoHtml = opt.getValue();
            }

        }

    }

    /**
     * Uses the short key names. The parent's option loader ignores "include-drf2", so this map
     * also suits the parent constructors.
     */
    public static Map<String, Boolean> createOptions(boolean useISOTime, boolean beQuiet, boolean includeRequest, boolean includeDRF2) {

        Map<String, Boolean> opt = new HashMap<String, Boolean>(4);

        opt.put("iso-time", useISOTime);
        opt.put("quiet", beQuiet);
        opt.put("request", includeRequest);
        opt.put("include-drf2", includeDRF2);

        return opt;
    }

    //
    // XML to HTML transform
    //
    @Override
    public String toString() {

        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            final String xml = super.toString();
            final String xsltFileName = (includeDrf2IntoHtml) ? xsltSchemaFull : xsltSchemaXcludingRequest;

            // The resource name has no leading slash, so it is resolved relative to this class's
            // package.
            final InputStream xsl = getClass().getResourceAsStream(xsltFileName);

            Source xsltSrc = new StreamSource(xsl);
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSrc);
            Source inSource = new StreamSource(new StringReader(xml));
            Result outputResult = new StreamResult(outputStream);

            transformer.transform(inSource, outputResult);

            // The output bytes are decoded as UTF-8, and no output encoding is set on the
            // transformer here.
            return new String(outputStream.toByteArray(), "utf-8");

        } catch (Exception ex) {

            // Every failure, including one from the parent's XML serialization, is logged at
            // SEVERE and rethrown wrapped in a RuntimeException.
            Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Exception had been thrown", ex);
            throw new RuntimeException(ex);
        }

    }
}
