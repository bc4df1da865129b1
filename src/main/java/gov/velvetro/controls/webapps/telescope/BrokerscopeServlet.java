package gov.velvetro.controls.webapps.telescope;

import java.io.IOException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Servlet offering an XML status service.  The XML contains a response to a source over a specified servlet time.
 * The request URLs are of the form: <br/>
 *   {@link #getServletContext() context-path}/status?node=node0006
 * Multiple node parameters can be supplied, in which case the XML returned will contain a node element for
 * each server.
 * <p/>
 * Timestamps in the service returns are returned using ISO 8601 format, YYYY-MM-DDTHH:mm:ss.SSSZ.
 */
public class BrokerscopeServlet extends AbstractTelescopeServlet {

    /**
     * Query for the broker's overview statistics.
     */
    private static final String OVERVIEW_QUERY = "api/overview?" +
            "columns=message_stats.publish,message_stats.publish_details.rate,object_totals.connections";

    /**
     * Query for the broker's uptime.
     */
    private static final String NODES_QUERY = "api/nodes?columns=uptime";

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Logging.
     */
    private static final Logger log = Logger.getLogger(BrokerscopeServlet.class.getName());

    /**
     * Constructor must be public for servlet instatiation.
     */
    public BrokerscopeServlet() {
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // With no node parameter, every configured broker is reported in name order. Empty values
        // are dropped, so a request that has only empty node values yields no broker elements.
        String[] params = req.getParameterValues("node");
        Collection<String> brokers;
        if (params == null) {
            brokers = getBrokerMap().keySet();
        }
        else {
            brokers = new ArrayList<String>();
            for (String param : params) {
                if (param != null && !param.isEmpty()) {
                    brokers.add(param);
                }
            }
        }

        Document doc = createDocumentBuilder().newDocument();
        Element brokersElem = doc.createElement("brokers");
        doc.appendChild(brokersElem);

        for (String broker : brokers) {
            Element brokerElem = doc.createElement("broker");
            // The broker element is added before its data is fetched, so a failed or unknown
            // broker still appears, holding an error child with the HTTP status.
            brokerElem.setAttribute("name", broker);
            brokersElem.appendChild(brokerElem);
            appendNodeInfo(brokerElem, broker);
        }

        appendTimestamp(brokersElem);
        sendDocument(doc, resp);
    }

    /**
     * Builds and appends the broker report to the specified element.
     * @param parent Parent element.
     * @param broker Broker identifier.
     * @throws IOException I/O error while reading broker information.
     * @throws ServletException Servlet exception while reading broker information.
     */
    private void appendNodeInfo(Element parent, String broker) throws IOException, ServletException {
        boolean brokerValid = appendBrokerInfo(parent, broker);
        if (!brokerValid) {
            // Broker request failed
            return;
        }
    }

    /**
     * Gathers statistics pertaining to a specific broker and populates the document with the response.
     *
     * @param parent <code>Element</code> that will be populated with broker response
     * @param node broker name
     * @return true if the broker responded correctly, false if otherwise.
     * @throws IOException Connection error.
     * @throws ServletException Document builder error.
     */
    private boolean appendBrokerInfo(Element parent, String node) throws IOException, ServletException {
        Document ownerDocument = parent.getOwnerDocument();
        Element docElement = null;

        try {
            Document document = loadBrokerInfo(node, null, OVERVIEW_QUERY);
            docElement = document.getDocumentElement();
        }
        catch (HttpException e) {
            // The response is not valid, so insert error code into document inside node element.
            Element error = ownerDocument.createElement("error");
            error.setAttribute("response-code", String.valueOf(e.getResponseCode()));
            parent.appendChild(error);

            // Stop add ons to this element
            return false;
        }

        String tag = docElement.getTagName();
        // If the overview reply's root is not a JSON object, the broker element is left empty with
        // no error child.
        if (!"o".equals(tag)) {
            return false;
        }

        String msgRate = docElement.getAttribute("publish");
        Element brokerStats = ownerDocument.createElement("broker");

        // Cycle through the JSON objects to extract the info we want
        Element msgElem = null;
        Element objElem = null;
        Node stats = docElement.getFirstChild();
        while (stats != null) {
            boolean isElem = stats instanceof Element;
            // Only children of message_stats and object_totals are read. Each child is cast to
            // Element, so the converted XML must hold no text nodes between those elements.
            if (isElem && (("message_stats".equals(((Element) stats).getTagName())) ||
                    ("object_totals".equals(((Element) stats).getTagName())))) {
                Node elements = stats.getFirstChild();
                while (elements != null) {
                    // The publish count gets grouping commas. The whole publish_details subtree's
                    // text is taken as the rate.
                    if (((Element) elements).getTagName().equals("publish"))
                        brokerStats.setAttribute("publish", formatCount(elements.getTextContent()));
                    else if (((Element) elements).getTagName().equals("publish_details"))
                        brokerStats.setAttribute("rate", elements.getTextContent());
                    else if (((Element) elements).getTagName().equals("connections"))
                        brokerStats.setAttribute("connections", elements.getTextContent());
                    elements = elements.getNextSibling();
                }
            }
            stats = stats.getNextSibling();
        }

        // Get broker uptime
        String daySuffix = "";
        BigInteger uptime;
        Document nodesDocument = null;

        try {
            nodesDocument = loadBrokerInfo(node, null, NODES_QUERY);
            docElement = nodesDocument.getDocumentElement();
        }
        catch (HttpException e) {
            // The response is not valid, so insert error code into document inside node element.
            Element error = ownerDocument.createElement("error");
            error.setAttribute("response-code", String.valueOf(e.getResponseCode()));
            parent.appendChild(error);

            // Stop add ons to this element
            return false;
        }

        Element uptimeElem = null;
        // Milliseconds per day: 24 × 60 × 60 × 1000.
        BigInteger DAY_MILLIS = new BigInteger(Integer.toString(86400000));

        // Cycle through nodes
        Node nodes = docElement.getFirstChild();
        while (nodes != null) {
            Node nodeData = nodes.getFirstChild();  // Cycle through the node data

            while (nodeData != null) {
                if (((Element) nodeData).getTagName().equals("uptime")) {
                    // This reads the text of the whole node entry, which equals the uptime while
                    // NODES_QUERY requests only that column. Division truncates: 259200000 gives
                    // "3 days", and 172799999 gives "1 day".
                    BigInteger totalUptime = new BigInteger(nodes.getTextContent());
                    uptime = totalUptime.divide(DAY_MILLIS);
                    // Values 0 and 1 keep the singular "day".
                    if (uptime.intValue() > 1)
                        daySuffix = "s";

                    brokerStats.setAttribute("uptime", uptime.toString()+" day"+daySuffix);
                }
                nodeData = nodeData.getNextSibling();
            }
            nodes = nodes.getNextSibling();
        }

        // Add ons completed
        parent.appendChild(brokerStats);
        return true;
    }

    /**
     * Searches the specified element for an element containing the specified named attribute
     * value with a name attribute of the specified value.  Recursion is performed on all child
     * nodes.
     * @param parent Parent element.
     * @param name Name value.
     * @return Attribute value.
     */
    private static String findElement(Element parent, String name) {
        assert parent != null;
        assert name != null;
        String result = null;
        if ("attribute".equals(parent.getTagName())) {
            if (name.equals(parent.getAttribute("name"))) {
                for (Node valueChild = parent.getFirstChild(); valueChild != null; valueChild = valueChild.getNextSibling()) {
                    if (valueChild instanceof Element && "value".equals(((Element) valueChild).getTagName())) {
                        result = valueChild.getTextContent();
                        break;
                    }
                }
            }
        }
        else {
            for (Node valueChild = parent.getFirstChild(); valueChild != null; valueChild = valueChild.getNextSibling()) {
                if (valueChild instanceof Element) {
                    result = findElement((Element) valueChild, name);
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Formats a positive non-negative integer for decimal output using commas to separators groups of three digits.
     * @param count Integer.
     * @return Formatted integer.
     */
    private static String formatCount(String count) {
        // This expects a string of digits only. For example, "1234567" becomes "1,234,567" and
        // "123" stays "123", while an empty string gives an empty result.
        String result = new String();
        char[] digits = count.toCharArray();
        int pos = digits.length - 1;
        while (pos >= 0) {
            for (int nd = 0; nd < 3; nd++) {
                result = digits[pos] + result;
                pos--;
                if (pos < 0) {
                    break;
                }
            }
            if (pos < 0) {
                break;
            }
            result = ',' + result;
        }
        return result;

    }

    /**
     * Formats a positive non-negative duration per ISO 8601, P[n]DT[n]H[n]M[n]S.
     * @param duration Duration in millisecond.
     * @return ISO 8601 duration.
     */
    private static String formatDuration(long duration) {
        int dur = (int) (duration / 1000L);
        if (dur < 0) {
            dur = -dur;
        }
        StringBuilder sb = new StringBuilder();
        sb.append('P');
        int factor = 86400;		// seconds per day
        int reduce = (dur / factor);
        if (reduce != 0) {
            dur -= (reduce * factor);
            sb.append(reduce).append('D');
        }
        sb.append('T');
        factor = 3600;			// seconds per hour
        reduce = (dur / factor);
        if (reduce != 0) {
            dur -= (reduce * factor);
            sb.append(reduce).append('H');
        }
        factor = 60;			// seconds per minute
        reduce = (dur / factor);
        if (reduce != 0) {
            dur -= (reduce * factor);
            sb.append(reduce).append('M');
        }
        sb.append(dur).append('S');
        return sb.toString();
    }
}
