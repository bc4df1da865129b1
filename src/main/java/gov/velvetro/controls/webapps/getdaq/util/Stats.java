/*
 * Writes an XML snapshot of the cache to the HTTP response. The root is a cache element stamped
 * with the current time and host name. It holds one entry element per cache entry, with that
 * entry's start and last-access times, and each entry holds one device element per DeviceEntity
 * describing its request. The DOM is built in memory, serialized with indentation into a byte
 * buffer, and then printed to the response writer with the XML content type.
 */
package gov.velvetro.controls.webapps.getdaq.util;

import gov.velvetro.controls.tools.daqdata.DAQDataXMLTransform;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.webapps.getdaq.core.DeviceEntity;
import gov.velvetro.controls.webapps.getdaq.core.cache.CacheEntry;
import gov.velvetro.controls.webapps.getdaq.core.cache.CacheManager;
import gov.velvetro.controls.webapps.getdaq.web.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Stats {

    public static void generateStats(GenericServlet servlet, HttpServletRequest request, HttpServletResponse response) throws IOException, ParserConfigurationException, TransformerException {
        final Document document = DAQDataXMLTransform.createDocument();

        final Element cache = document.createElementNS("http://www-bd.velvetro.gov/2011/daqdata", "cache");
        cache.setAttribute("currentTime", DAQDataXMLTransform.getISOTime());
        cache.setAttribute("host", InetAddress.getLocalHost().getHostName());

        // The CacheManager is looked up with the servlet's Settings, and entries appear in
        // whatever order getEntries returns them.
        final CacheManager manager = CacheManager.getInstance(Settings.getInstance(servlet));
        for (CacheEntry cacheEntry : manager.getEntries()) {
            final Element entry = document.createElementNS("http://www-bd.velvetro.gov/2011/daqdata", "entry");
            entry.setAttribute("lastAccessTime", DAQDataXMLTransform.getISOTime(cacheEntry.getLastAccessTime()));
            entry.setAttribute("startTime", DAQDataXMLTransform.getISOTime(cacheEntry.getStartTime()));

            for (DeviceEntity deviceEntity : cacheEntry.getDevices()) {
                final Element device = document.createElementNS("http://www-bd.velvetro.gov/2011/daqdata", "device");
                final DiscreteRequest deviceRequest = deviceEntity.getDevice();
                // canonical is the request's full text form, and the attributes that follow are
                // its separate parts.
                device.setAttribute("canonical", deviceRequest.toString());
                device.setAttribute("device", deviceRequest.getDevice());
                device.setAttribute("event", deviceRequest.getEvent().toString());
                // field is written only when the request has one; the other parts are written
                // unconditionally.
                if (deviceRequest.getField() != null)
                    device.setAttribute("field", deviceRequest.getField().toString());
                device.setAttribute("property", deviceRequest.getProperty().toString());
                device.setAttribute("range", deviceRequest.getRange().toString());
                entry.appendChild(device);
            }

            cache.appendChild(entry);
        }

        document.appendChild(cache);

        final DOMSource dom = new DOMSource(document);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final StreamResult result = new StreamResult(baos);

        // A default Transformer copies the DOM to text unchanged, and INDENT adds line breaks and
        // nesting.
        final TransformerFactory tf = TransformerFactory.newInstance();
        final Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(dom, result);

        // The content type is set before getWriter so that the writer's character encoding can
        // follow it.
        response.setContentType(Marshaller.getContentTypeString(ContentType.XML));
        final PrintWriter writer = response.getWriter();
        // The buffer is decoded as UTF-8, the Transformer's default encoding for the xml method.
        // Closing the writer ends the response body.
        writer.print(new String(baos.toByteArray(), "utf-8"));
        writer.close();
    }
}
