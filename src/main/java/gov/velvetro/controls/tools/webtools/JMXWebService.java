/*
 * Serves read-only XML views of the platform MBean server over HTTP. processRequest routes each
 * GET by path and parameters to a builder method, which makes a DOM Document with the shared
 * DocumentBuilder and passes it to processDocument for serialization through the one shared
 * Transformer. An empty path lists object names matching the "q" pattern. A path names one MBean
 * and describes its readable attributes, and an "a" parameter narrows the reply to one attribute.
 * Failed attribute reads become exception elements in the XML, while bad names and missing MBeans
 * map to plain-text error statuses.
 */
package gov.velvetro.controls.tools.webtools;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JMXWebService extends SimpleHttpListener
{
	public static final int DEFAULT_PORT = 31600;
	
	/**
	 * These output settings are reapplied before every serialization. Because the encoding is
	 * US-ASCII, any non-ASCII character in names, descriptions or values is written as a character
	 * reference.
	 */
	private static final Properties XFORM_PROPS = new Properties();

	/**
	 * Formats in the JVM default zone, so the epoch instant under UTC comes out as
	 * 1970-01-01T00:00:00.000+0000.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	static {
		XFORM_PROPS.put(OutputKeys.METHOD, "xml");
		XFORM_PROPS.put(OutputKeys.ENCODING, "US-ASCII");
		XFORM_PROPS.put(OutputKeys.INDENT, "yes");
		XFORM_PROPS.put("{http://xml.apache.org/xslt}indent-amount", "4");
	}
	
	private final MBeanServer mbeanServer;
	private final DocumentBuilder builder;
	private final Transformer xform;
	
	/**
	 * Parser and transformer configuration failures are checked exceptions, so they are rethrown
	 * unchecked and construction fails at once.
	 */
	public JMXWebService(int port)
	{
		super(port);
		mbeanServer = ManagementFactory.getPlatformMBeanServer();
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			xform = TransformerFactory.newInstance().newTransformer();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public synchronized void start(boolean daemon) throws Exception
	{
		super.start(daemon);
	}

	@Override
	public synchronized void stop()
	{
		super.stop();
	}
	
	@Override
	protected void processRequest(InetSocketAddress address, String method, String path, Map<String,String[]> params, PrintWriter writer)
	{
		if (!("GET".equals(method))) {
			writeError(writer, 405, "Method Not Allowed", "text/plain");
			writer.print("Method Not Allowed");
		} else {
			try {
				// Any run of leading slashes is dropped, so "/" and "//" both select the list
				// view.
				path = trimLeadingSlashes(path);
				if (path.isEmpty()) {
					processList(writer, getParameter(params, "q"));
				} else {
					// Decoding happens only after the emptiness test. Because URLDecoder maps '+'
					// to a space, an object name containing '+' must arrive as %2B.
					path = URLDecoder.decode(path, "UTF-8");
					String attribute = getParameter(params, "a");
					if (attribute == null) {
						processObject(writer, path);
					} else {
						processAttribute(writer, path, attribute);
					}
				}
			} catch (MalformedObjectNameException e) {
				writeError(writer, 400, "Bad Request", "text/plain");
				writer.println("Malformed Object Name: " + e.getMessage());
			} catch (InstanceNotFoundException e) {
				writeError(writer, 404, "Instance Not Found", "text/plain");
				writer.println("Not Found: " + e.getMessage());
			}
			catch (Exception e) {
				writeError(writer, 500, "Internal Server Error", "text/plain");
				// The full stack trace goes into the response body under the 500 status.
				e.printStackTrace(writer);
			}
		}
	}

	private void processList(PrintWriter writer, String query) throws Exception
	{
		// Without "q", ObjectName.WILDCARD matches every registered MBean.
		processDocument(writer, getObjectList(query != null ? new ObjectName(query) : ObjectName.WILDCARD));
	}
	
	private void processObject(PrintWriter writer, String objectName) throws Exception
	{
		processDocument(writer, getObjectInstance(new ObjectName(objectName)));
	}
	
	private void processAttribute(PrintWriter writer, String objectName, String attributeName) throws Exception
	{
		processDocument(writer, getObjectAttribute(new ObjectName(objectName), attributeName));
	}

	private void processDocument(PrintWriter writer, Document document) throws Exception
	{
		// reset clears any output properties left from earlier use before the shared settings are
		// applied again.
		xform.reset();
		xform.setOutputProperties(XFORM_PROPS);
		writeOkHeader(writer, "text/xml");
		xform.transform(new DOMSource(document), new StreamResult(writer));
	}
	
	private Document getObjectList(ObjectName objectPattern) throws Exception
	{
		Document document = builder.newDocument();
		Element objectsElement = document.createElement("objects");
		document.appendChild(objectsElement);
		Element objectElement;
		// A null query expression filters by the pattern alone, and the returned set gives no
		// defined element order.
		for (ObjectName name : mbeanServer.queryNames(objectPattern, null)) {
			objectElement = document.createElement("object");
			objectsElement.appendChild(objectElement);
			objectElement.setAttribute("name", String.valueOf(name));
		}
		return document;
	}
	
	private Document getObjectInstance(ObjectName objectName) throws Exception
	{
		Document document = builder.newDocument();
		Element objectElement = document.createElement("object");
		document.appendChild(objectElement);
		objectElement.setAttribute("name", String.valueOf(objectName));
		// An unknown MBean fails here with InstanceNotFoundException, which processRequest turns
		// into a 404.
		MBeanInfo info = mbeanServer.getMBeanInfo(objectName);
		String s = info.getDescription();
		if (s != null) {
			Element e1 = document.createElement("description");
			objectElement.appendChild(e1);
			e1.appendChild(document.createTextNode(s));
		}
		Element attributesElement = document.createElement("attributes");
		objectElement.appendChild(attributesElement);
		for (MBeanAttributeInfo attributeInfo : info.getAttributes()) {
			// Attributes that are not readable are skipped, since getAttribute on them would only
			// produce an exception element.
			if (attributeInfo.isReadable()) {
				String attributeName = attributeInfo.getName();
				Element attributeElement = document.createElement("attribute");
				attributesElement.appendChild(attributeElement);
				attributeElement.setAttribute("name", attributeName);
				attributeElement.setAttribute("type", attributeInfo.getType());
				s = attributeInfo.getDescription();
				if (s != null) {
					Element e1 = document.createElement("description");
					attributeElement.appendChild(e1);
					e1.appendChild(document.createTextNode(s));
				}
				// Each attribute is read separately, so one failing getter yields an exception
				// element while the remaining attributes are still listed.
				appendValue(attributeElement, objectName, attributeName);
			}
		}
		return document;
	}
	
	/**
	 * The attribute name is not checked against MBeanInfo. An unknown attribute, or even an
	 * unknown MBean, is caught inside appendValue, so the reply is still 200 with an exception
	 * element rather than a 404.
	 */
	private Document getObjectAttribute(ObjectName objectName, String attributeName) throws Exception
	{
		Document document = builder.newDocument();
		Element attributeElement = document.createElement("attribute");
		document.appendChild(attributeElement);
		attributeElement.setAttribute("name", attributeName);
		appendValue(attributeElement, objectName, attributeName);
		return document;
	}
	
	private void appendValue(Element parent, ObjectName objectName, String attributeName)
	{
		Document document = parent.getOwnerDocument();
		Element valueElement = document.createElement("value");
		parent.appendChild(valueElement);
		Object o;
		try {
			// A null value is shown as an empty null element, which keeps it distinct from an
			// empty string value.
			o = mbeanServer.getAttribute(objectName, attributeName);
			if (o != null) {
				valueElement.appendChild(document.createTextNode(toString(o)));
			} else {
				valueElement.appendChild(document.createElement("null"));
			}
		} catch (MBeanException e) {
			appendException(valueElement, e.getTargetException());
		} catch (RuntimeMBeanException e) {
			appendException(valueElement, e.getTargetException());
		} catch (Exception e) {
			appendException(valueElement, e);
		}
	}
	
	private void appendException(Element parent, Exception exception)
	{
		Document document = parent.getOwnerDocument();
		Element exceptionElement = document.createElement("exception");
		parent.appendChild(exceptionElement);
		// The exception element is appended before this check, so a null cause still leaves an
		// empty exception element as a marker.
		if (exception == null) {
			return;
		}
		exceptionElement.setAttribute("type", exception.getClass().getName());
		String s = exception.getMessage();
		if (s != null) {
			exceptionElement.appendChild(document.createTextNode(s));
		}
	}
	
	/**
	 * Only the first value of a repeated parameter is used, and a missing or empty value array
	 * gives null.
	 */
	private static String getParameter(Map<String, String[]> map, String name) 
	{
		String[] a = map.get(name);
		return (a != null && a.length != 0) ? a[0] : null;
	}
	
	/**
	 * For example, "///a" skips three slashes and returns "a", while "a/b" comes back unchanged.
	 */
	private static String trimLeadingSlashes(String string)
	{
		if (string == null) {
			throw new NullPointerException();
		} else if (string.isEmpty()) {
			return "";
		} else {
			int i = 0, j = string.length();
			while ((i < j) && (string.charAt(i) == '/')) {
				++i;
			}
			return string.substring(i);
		}
	}
	
	private static String toString(Object o)
	{
		// Arrays are handled separately because their own toString gives only a type and hash.
		// Dates use the shared ISO-style pattern.
		return (o.getClass().isArray()) ? arrayToString(o) : (o instanceof Date) ? DATE_FORMAT.format((Date)o) : o.toString();
	}
	
	/**
	 * The matching Arrays.toString overload is picked for each primitive element type, so new
	 * int[]{1, 2} gives "[1, 2]". Every other array holds references and so casts to Object[]. A
	 * nested array inside one is printed with its own default toString.
	 */
	private static String arrayToString(Object array)
	{
		if (array instanceof boolean[]) {
			return Arrays.toString((boolean[])array);
		} else if (array instanceof char[]) {
			return Arrays.toString((char[])array);
		} else if (array instanceof byte[]) {
			return Arrays.toString((byte[])array);
		} else if (array instanceof short[]) {
			return Arrays.toString((short[])array);
		} else if (array instanceof int[]) {
			return Arrays.toString((int[])array);
		} else if (array instanceof long[]) {
			return Arrays.toString((long[])array);
		} else if (array instanceof float[]) {
			return Arrays.toString((float[])array);
		} else if (array instanceof double[]) {
			return Arrays.toString((double[])array);
		} else {
			return Arrays.toString((Object[])array);
		}
	}
	
	public static void main(String[] args) throws Exception
	{
		// Starts the service on DEFAULT_PORT with the daemon flag set to false.
		new JMXWebService(DEFAULT_PORT).start(false); 
	}
}
