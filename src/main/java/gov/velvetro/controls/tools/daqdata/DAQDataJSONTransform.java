/*
 * Converts the parent's serialized XML into JSON. toString takes the XML text from super.toString,
 * converts it with org.json's XML.toJSONObject and prints it with two-space indentation. The
 * constructors only forward to the matching parent constructors.
 */
package gov.velvetro.controls.tools.daqdata;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;

public class DAQDataJSONTransform extends DAQDataXMLTransform {

    public DAQDataJSONTransform() throws ParserConfigurationException {
        super();
    }

    public DAQDataJSONTransform(final Document document, final Map<String, Boolean> options) {
        super(document, options);
    }

    public DAQDataJSONTransform(final Document document) {
        super(document);
    }

    public DAQDataJSONTransform(Map<String, Boolean> options) throws ParserConfigurationException {
        super(options);
    }

    @Override
    public String toString() {

        try {

            final String xml = super.toString();
            final JSONObject jsonSerialized = XML.toJSONObject(xml);
            final String jsonString = jsonSerialized.toString(2);

            return jsonString;

        } catch (JSONException ex) {

            // Only JSONException is caught here. A RuntimeException thrown by the parent's
            // toString passes through unwrapped.
            Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Exception had been thrown", ex);
            throw new RuntimeException(ex);

        }

    }
}
