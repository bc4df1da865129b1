/*
 * Looks up readable descriptions for device names by posting the names as a small XML document to
 * a fixed HTTP endpoint and caching what the reply reports. Names are normalized first (';', '-',
 * '_' and '^' become ':', then uppercased and trimmed), so " ab-c_1 " and "AB:C:1" share one
 * entry. The static helpers go through one lazily created shared instance. ensureDD fills the
 * cache in one batch request, with this object acting as the SAX handler, and getDescr reads the
 * cache after calling it.
 */
package gov.velvetro.controls.applications.SDAViewer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceDescription extends DefaultHandler {

    private static final String url = "http://descriptions.example/SDAViewersServlets/deviceDescriptions";
    /**
     * Cache from device name to description, filled only by startElement. A device the server
     * lists without a descr attribute is stored with a null value.
     */
    private Map descriptions;
    private static DeviceDescription dd = null;
    
    private void DeviceDescriptions() {
        descriptions = new HashMap();
    }

    public static String getDescription(String devName) throws MalformedURLException, IOException, ProtocolException, ParserConfigurationException, SAXException {
        return getInstance().getDescr(devName);
    }
    
    /**
     * Created on the first call and reused afterwards, so every static call shares one cache.
     */
    public static DeviceDescription getInstance() {
        if (dd == null) {
            dd = new DeviceDescription();
        }
        return dd;
    }
    
    /**
     * Uses the same normalization as ensureDD so the keys match; for example " ab-c_1 " becomes
     * "AB:C:1". Returns null if the reply had no matching device or no descr.
     */
    public String getDescr(String devName) throws MalformedURLException, IOException, ProtocolException, ParserConfigurationException, SAXException {
        String dn = devName.replace(';', ':').replace('-', ':')
        .replace('_', ':').replace('^', ':').toUpperCase().trim();
        ensureDD(Collections.singleton(dn));
        return (String) descriptions.get(dn);
    }

    public static void ensure(Collection col) throws MalformedURLException, IOException, ProtocolException, ParserConfigurationException, SAXException {
        getInstance().ensureDD(col);
    }

    public void ensureDD(Collection col) throws MalformedURLException, IOException, ProtocolException, ParserConfigurationException, SAXException {
        if (descriptions == null) {
            descriptions = new HashMap();
        }

        Set st;
        if (col instanceof Set) {
            st = (Set) col;
        }
        else {
            st = new HashSet(col);
        }

        StringBuffer sb = new StringBuffer("<dd>\n");
        int count = 0;

        Iterator iter = st.iterator();
        while (iter.hasNext()) {
            String dn = ((String) iter.next()).replace(';', ':').replace('-', ':')
                    .replace('_', ':').replace('^', ':').toUpperCase().trim();
            // Names already cached, including those cached with a null description, are not sent
            // again. A name the server never answered stays absent and is requested again on the
            // next call.
            if (descriptions.containsKey(dn)) continue;
            count++;
            sb.append("<device name='").append(escapeXml(dn)).append("'/>\n");
        }
        sb.append("</dd>");

        // When every name is already cached, no HTTP request is made at all.
        if (count == 0) return;

        // The request body is a <dd> element with one <device name='...'/> per uncached name, sent
        // by POST.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");

        OutputStream os = conn.getOutputStream();
        os.write(sb.toString().getBytes());
        os.close();

        InputStream is = conn.getInputStream();
        // Parsing with this object as handler makes startElement store each device of the reply
        // straight into descriptions.
        SAXParserFactory.newInstance().newSAXParser().parse(is, this);
        is.close();
    }

    // Escapes characters that would break the single-quoted attribute value
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }

    /**
     * The element name is matched ignoring case. The key is the name exactly as the server returns
     * it, so getDescr finds it only if the reply echoes the normalized name.
     */
    public void startElement(String uri, String localName, String qName, Attributes attr) {
        if ("device".equalsIgnoreCase(qName)) {
            descriptions.put(attr.getValue("name"), attr.getValue("descr"));
        }
    }

}
