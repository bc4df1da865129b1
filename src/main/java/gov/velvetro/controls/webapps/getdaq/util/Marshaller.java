/*
 * Builds one DOM document of the replies through DAQDataXMLTransform and derives each output
 * format from that document. marshall pairs devices and replies by index, and the content type
 * strings match the formats it writes. Any failure while building the document is reported as
 * InternalErrorException.
 */
package gov.velvetro.controls.webapps.getdaq.util;

import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.daqdata.DAQDataXMLTransform;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.webapps.getdaq.core.Request;
import gov.velvetro.controls.webapps.getdaq.web.ContentType;
import gov.velvetro.controls.webapps.getdaq.web.errors.InternalErrorException;

import java.util.List;

import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the replies of a request in the asked format. XML is the DAQData XML of
 * DAQDataXMLTransform: a data-set element with one reply element per device, in request order,
 * each with the device's index as its reference id. JSON is the same document converted by
 * org.json; PLAIN has one line per device (the request, a tab, the reply's text); HTML a table of
 * the same.
 */
public class Marshaller {

    private Marshaller() {
    }

    /**
     * XML and any other value fall to the XML type; every type declares UTF-8.
     */
    public static String getContentTypeString(ContentType type) {
        switch (type) {
        case HTML:
            return "text/html; charset=utf-8";
        case PLAIN:
            return "text/plain; charset=utf-8";
        case JSON:
            return "application/json; charset=utf-8";
        case XML:
        default:
            return "text/xml; charset=utf-8";
        }
    }

    public static String marshall(Request request, List<DAQData.Reply> replies, ContentType type, boolean isoTime,
            boolean quiet, boolean includeDrf2) throws InternalErrorException {
        final List<DiscreteRequest> devices = request.getDevices();
        // Each device's element is kept so PLAIN and HTML can take its text without searching the
        // document.
        final Element[] elements = new Element[devices.size()];
        final DAQDataXMLTransform transform;
        try {
            final Document document = DAQDataXMLTransform.createDocument();
            transform = new DAQDataXMLTransform(document, DAQDataXMLTransform.createOptions(isoTime, quiet, includeDrf2));
            transform.addDatasetElement();
            for (int i = 0; i < devices.size(); i++) {
                // Replies must line up with devices by index, and the index also becomes the
                // reference id, so the third device gets "2". Too few replies throw
                // IndexOutOfBoundsException, which the catch below turns into
                // InternalErrorException.
                elements[i] = transform.transform(devices.get(i), replies.get(i), Integer.toString(i));
                document.getDocumentElement().appendChild(elements[i]);
            }
        } catch (Exception e) {
            throw new InternalErrorException("Cannot transform the replies: " + e);
        }

        switch (type) {
        case JSON:
            // Converts the serialized XML through org.json and pretty-prints it with an indent of
            // two spaces.
            return XML.toJSONObject(transform.toString()).toString(2);
        case PLAIN: {
            StringBuilder text = new StringBuilder();
            // getText turns tabs and newlines into spaces, so each device stays on exactly one
            // line.
            for (int i = 0; i < devices.size(); i++)
                text.append(devices.get(i)).append('\t').append(getText(elements[i])).append('\n');
            return text.toString();
        }
        case HTML: {
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE html>\n<html><head><title>getdaq</title></head><body>\n<table>\n");
            html.append("<tr><th>request</th><th>reply</th></tr>\n");
            for (int i = 0; i < devices.size(); i++)
                html.append("<tr><td>").append(escape(devices.get(i).toString())).append("</td><td>")
                    .append(escape(getText(elements[i]))).append("</td></tr>\n");
            html.append("</table>\n</body></html>\n");
            return html.toString();
        }
        case XML:
        default:
            return transform.toString();
        }
    }

    private static String getText(Element element) {
        // Collapses every run of whitespace into a single space, e.g. "\n  72.5\n  degF " becomes
        // "72.5 degF".
        return element.getTextContent().trim().replaceAll("\\s+", " ");
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added after it are not escaped again;
        // "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
