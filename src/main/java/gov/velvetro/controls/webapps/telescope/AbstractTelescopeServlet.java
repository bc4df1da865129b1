/*
 * Gives servlets shared access to remote data nodes and message brokers: at init it reads two
 * web-app resource lists mapping names to host[:port] addresses, plus a credential line from a
 * fixed file. Subclasses then call loadNodeInfo, which fetches and parses XML, or loadBrokerInfo,
 * which fetches JSON and converts it to a DOM. Both report unknown names, refused or timed-out
 * connections and non-200 replies as HttpException with an HTTP status. appendTimestamp and
 * sendDocument build and stream the XML reply. init must run before either loader, since the maps,
 * context and credentials are only set there.
 */
package gov.velvetro.controls.webapps.telescope;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.json.JSONSerializer;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Abstract servlet offering convenience functions for those servlets that need to use the data nodes.
 */
public abstract class AbstractTelescopeServlet extends HttpServlet {

    /**
     * Node address list loaded at servlet (or web app) startup.
     */
    private static String NODE_LIST = "/WEB-INF/node.list";
    /**
     * Broker list in the same name=host[:port] format as NODE_LIST; neither field is final, so the
     * static block below can replace both before init reads them.
     */
    private static String BROKER_LIST = "/WEB-INF/broker.list";
    static {
        try {
            String address = InetAddress.getLocalHost().getHostAddress();
            // Runs once at class load: when the local host address starts with the fixed prefix,
            // every servlet in this JVM uses the alternate pair of list files.
            if (address.startsWith("203.0.113.")) {
                NODE_LIST = "/WEB-INF/node_nova.list";
                BROKER_LIST = "/WEB-INF/broker_nova.list";
            }
        }
        catch (UnknownHostException e) {
            // If the local host cannot be resolved, the default lists stay in use and the failure
            // is only printed.
            System.out.println("Caught checking hostname: " + e.toString());
        }
    }

    /**
     * The first line of this file is Base64-encoded and sent as Basic authorization on each broker
     * request.
     */
    private static final String BROKERUSERPASS = "/export/users/telescope/userpass";

    /**
     * Default node servlet port.
     */
    private static final int DEFAULT_PORT = 31600;

    /**
     * Connection timeout in milliseconds.
     */
    private static final int NODE_TIMEOUT = 500;

    /**
     * Pattern of valid addresses with optional port.
     */
    private static final Pattern ADDRESS_PATTERN = Pattern.compile("([^:]+)(?::(\\d+))?");

    /**
     * Gives millisecond precision and a numeric zone offset such as +0000; SimpleDateFormat is not
     * thread-safe, so appendTimestamp locks on it.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final Properties TRAX_PROPS = new Properties();
    static {
        TRAX_PROPS.put(OutputKeys.METHOD, "xml");
        TRAX_PROPS.put(OutputKeys.ENCODING, "UTF-8");
        TRAX_PROPS.put(OutputKeys.INDENT, "yes");
        // The key in braces is an Apache transformer extension that sets the indent width, here
        // four spaces.
        TRAX_PROPS.put("{http://xml.apache.org/xslt}indent-amount", "4");
    }

    /**
     * Logging.
     */
    private static final Logger log = Logger.getLogger(AbstractTelescopeServlet.class.getName());

    /**
     * One factory per servlet; init sets its entity features before any builder is made, so every
     * builder from createDocumentBuilder inherits them.
     */
    private final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    private final TransformerFactory trf = TransformerFactory.newInstance();
    private ServletContext context;
    private Map<String,InetSocketAddress> nodeMap;
    private Map<String,InetSocketAddress> brokerMap;
    private String brokerUserPass;

    /**
     * Subclass constructor must be public for Servlet instantiation.
     */
    protected AbstractTelescopeServlet() {
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // Keep parsed node responses from resolving external entities
        try {
            // If the parser rejects either feature, init only logs a warning and continues with
            // the parser defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e) {
            log.warning("Cannot disable external entities: " + e);
        }
        // Must be set before loadNodeMap, which reads the list resources through the context.
        context = config.getServletContext();
        // A missing or unreadable list throws ServletException, so init fails.
        nodeMap = loadNodeMap(NODE_LIST);
        brokerMap = loadNodeMap(BROKER_LIST);
        // Stays null when the credential file is missing, empty or unreadable.
        brokerUserPass = getUserPass();
        log.info("Started " + this);
    }

    @Override
    public void destroy() {
        context = null;
        nodeMap = null;
        log.info("Stopped " + this);
    }

    /**
     * Returns the name of this servlet.
     * @see #log
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Returns only the first line, or null when the file is empty or cannot be read; errors are
     * printed, not thrown.
     */
    protected String getUserPass() {
        String userpass = null;

        try {
            BufferedReader br = new BufferedReader(new FileReader(BROKERUSERPASS));
            userpass = br.readLine();
        }
        catch (IOException e) {
            System.out.println("Error reading broker user password file " + e.toString());
        }

        return userpass;
    }

    protected Document loadBrokerInfo(String broker, String path, String query) throws IOException, ServletException {
        Document result = null;

        InetSocketAddress addr = getBrokerMap().get(broker);
        if (addr != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://");
            sb.append(addr.getHostName());
            sb.append(':').append(addr.getPort());
            sb.append('/');
            if (path != null) {
                // URLEncoder form-encodes, so '/' becomes %2F and a space becomes '+'; the path
                // always ends up as a single segment.
                sb.append(URLEncoder.encode(path, "UTF-8"));
            }
            if (query != null) {
                sb.append(query);
            }

            URL brokerUrl = new URL(sb.toString());

            HttpURLConnection conn = (HttpURLConnection) brokerUrl.openConnection();
            // Only connecting is bounded, to 500 ms; a timeout here reaches the
            // SocketTimeoutException handler below.
            conn.setConnectTimeout(NODE_TIMEOUT);
            conn.setRequestProperty("Authorization", "Basic " +
                    new String((new Base64()).encode(brokerUserPass.getBytes())));
            conn.setRequestProperty("Content-type", "application/json");
            try {
                conn.connect();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpServletResponse.SC_OK) {
                    String jsonData = IOUtils.toString(conn.getInputStream());

                    XMLSerializer serializer = new XMLSerializer();
                    // json-lib turns the JSON into XML text; a top-level JSON object becomes a
                    // root element named "o" by default.
                    String xml = serializer.write(JSONSerializer.toJSON(jsonData));

                    try {
                        DocumentBuilder dbuilder = createDocumentBuilder();
                        // The bytes use the platform default charset; any parse failure is printed
                        // and null is returned instead of an exception.
                        result = dbuilder.parse(new ByteArrayInputStream(xml.getBytes()));
                    }
                    catch (Exception e) {
                        System.out.println("Caught trying to convert to Document '" + e.toString() + "'");
                    }
                }
                else {
                    // Relays the broker's own status code and message to the caller.
                    throw new HttpException(responseCode, conn.getResponseMessage());
                }
            }
            catch (ConnectException e) {
                // A refused connection and a connect timeout both become 503 with the broker name;
                // an unknown broker becomes 404 below.
                throw new HttpException(HttpServletResponse.SC_SERVICE_UNAVAILABLE, broker);
            }
            catch (SocketTimeoutException e) {
                throw new HttpException(HttpServletResponse.SC_SERVICE_UNAVAILABLE, broker);
            }
        }
        else {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND, broker);
        }
        return result;
    }

    /**
     * Loads information from the specified node.
     * @param node Node identifier.
     * @param path Resource path to query.
     * @param query Optional query string.
     * @return XML document.
     * @throws IOException I/O error.
     * @throws ServletException Any servlet error.
     */
    protected Document loadNodeInfo(String node, String path, String query) throws IOException, ServletException {
        Document result = null;

        InetSocketAddress addr = getNodeMap().get(node);
        if (addr != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://");
            sb.append(addr.getHostName());
            sb.append(':').append(addr.getPort());
            sb.append('/');
            if (path != null) {
                sb.append(URLEncoder.encode(path, "UTF-8"));
            }
            if (query != null) {
                // Unlike loadBrokerInfo, the query is encoded and sent as the q parameter: query
                // "a b" gives "?q=a+b".
                sb.append("?q=").append(URLEncoder.encode(query, "UTF-8"));
            }

            System.out.println("Opening connection to '" + sb.toString() + "'");

            URL nodeUrl = new URL(sb.toString());
            HttpURLConnection conn = (HttpURLConnection) nodeUrl.openConnection();
            conn.setConnectTimeout(NODE_TIMEOUT);
            try {
                conn.connect();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpServletResponse.SC_OK) {
                    InputStream in = conn.getInputStream();
                    try {
                        DocumentBuilder dbuilder = createDocumentBuilder();
                        result = dbuilder.parse(in);
                    }
                    catch (SAXException e) {
                        // Malformed XML becomes a 500 with "Bad Response"; the finally block
                        // closes the stream in either case.
                        throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Bad Response");
                    }
                    finally {
                        in.close();
                    }
                }
                else {
                    throw new HttpException(responseCode, conn.getResponseMessage());
                }
            }
            catch (ConnectException e) {
                throw new HttpException(HttpServletResponse.SC_SERVICE_UNAVAILABLE, node);
            }
            catch (SocketTimeoutException e) {
                throw new HttpException(HttpServletResponse.SC_SERVICE_UNAVAILABLE, node);
            }
        }
        else {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND, node);
        }

        return result;
    }

    /**
     * Returns a copy of the node map from node identifier to address.
     * @return Node map from node identifier to address.
     */
    protected Map<String,InetSocketAddress> getNodeMap() {
        // Callers get a copy they can change freely; TreeMap sorts the keys, so iterating all
        // nodes is alphabetical.
        return new TreeMap<String,InetSocketAddress>(nodeMap);
    }

    /**
     * Returns a copy of the broker map from broker identifier to address.
     * @return Broker map from broker identifier to address.
     */
    protected Map<String,InetSocketAddress> getBrokerMap() {
        return new TreeMap<String,InetSocketAddress>(brokerMap);
    }

    private Map<String,InetSocketAddress> loadNodeMap(String resourceName) throws ServletException {
        try {
            // The resource path starts at the web application root ("/").
            InputStream in = context.getResourceAsStream(resourceName);
            // getResourceAsStream returns null for a missing resource, which is turned into
            // FileNotFoundException and then wrapped, like read errors, in ServletException.
            if (in != null) {
                try {
                    Properties props = new Properties();
                    props.load(in);
                    return toNodeMap(props);
                }
                finally {
                    in.close();
                }
            }
            else {
                // File not found
                throw new FileNotFoundException(resourceName);
            }
        }
        catch (IOException e) {
            // I/O error
            throw new ServletException("Cannot load node list", e);
        }
    }

    /**
     * Each property maps a name to "host" or "host:port": "h1:8080" gives port 8080 and "h1" gives
     * 31600. A value that does not match, such as ":80" or "h1:x", is logged and skipped. So is
     * "h1:99999999999", because parseInt's NumberFormatException is an IllegalArgumentException,
     * and "h1:70000", which createUnresolved rejects as out of range.
     */
    private Map<String,InetSocketAddress> toNodeMap(Properties props) {
        Map<String,InetSocketAddress> result = new TreeMap<String,InetSocketAddress>();
        for (String name : props.stringPropertyNames()) {
            String prop = props.getProperty(name);
            try {
                Matcher m = ADDRESS_PATTERN.matcher(prop);
                if (m.matches()) {
                    String host = m.group(1);
                    String portStr = m.group(2);
                    int port = (portStr != null) ? Integer.parseInt(portStr) : DEFAULT_PORT;
                    // No DNS lookup happens here; the host name is resolved only when a connection
                    // is opened.
                    InetSocketAddress addr = InetSocketAddress.createUnresolved(host, port);
                    result.put(name, addr);
                }
                else {
                    // Thrown only to reach the shared warning in the catch below.
                    throw new IllegalArgumentException();
                }
            }
            catch (IllegalArgumentException e) {
                log.warning("Invalid node address: " + prop);
            }
        }
        return result;
    }

    /**
     * Creates a new DOM document builder.
     * @return Document builder.
     * @exception ServletException Cannot create builder.
     */
    protected DocumentBuilder createDocumentBuilder() throws ServletException {
        try {
            // A fresh builder on each call, so concurrent requests never share one; configuration
            // failures become ServletException.
            return dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            throw new ServletException(e);
        }
    }

    /**
     * Creates and appends a timestamp child.
     * @param parent Parent node.
     */
    protected void appendTimestamp(Element parent) {
        // The child must be created by the parent's own document before it can be appended there.
        Document doc = parent.getOwnerDocument();
        Element timestamp = doc.createElement("timestamp");
        String text;
        synchronized (DATE_FORMAT) {
            text = DATE_FORMAT.format(new Date());
        }
        timestamp.appendChild(doc.createTextNode(text));
        parent.appendChild(timestamp);
    }

    /**
     * Sends a document in response to the specified servlet response.
     * @param doc DOM document.
     * @param resp Servlet response.
     * @throws IOException Transmission error.
     * @throws ServletException  Transformer error.
     */
    protected void sendDocument(Document doc, HttpServletResponse resp) throws IOException, ServletException {
        // The content type is set before the stream is obtained, so it is part of the response
        // headers.
        resp.setContentType("text/xml");
        OutputStream out = resp.getOutputStream();
        try {
            // A new Transformer per call, because Transformer instances are not thread-safe and
            // this servlet serves requests concurrently.
            Transformer tf = trf.newTransformer();
            tf.setOutputProperties(TRAX_PROPS);
            tf.transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (TransformerConfigurationException e) {
            throw new ServletException(e);
        }
        catch (TransformerException e) {
            // Configuration problems surface as ServletException, while failures during output
            // surface as IOException.
            throw new IOException(e);
        }
        finally  {
            // The stream is closed even when transforming fails; the buffer is flushed only after
            // a successful transform.
            out.close();
        }
        resp.flushBuffer();
    }
}
