/*
 * Returns descriptions for device names posted in an XML body. Names are uppercased and trimmed,
 * any name not yet in the class-wide descriptions map is fetched in one
 * DeviceDescriptionNameIndex.getDescriptions call and stored, and every requested name is written
 * as a device element in a dd document, gzipped when the root has zip="true". Descriptions persist
 * across requests and instances, so later requests for a known name skip the lookup.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DescriptionsServlet extends HttpServlet {
	private DocumentBuilder builder      = null;   
	/**
	 * Shared by every instance for the life of the class; a null description is stored too, so
	 * that name is not fetched again.
	 */
	private static Map<String, String> descriptions = Collections.synchronizedMap (new HashMap<String, String> ());
	
	public DescriptionsServlet () {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
		dbf.setValidating     (false);
		dbf.setNamespaceAware (false);
		// request bodies are untrusted: no DOCTYPE, no entity expansion
		dbf.setExpandEntityReferences (false);
		try {
			dbf.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException unsupported) {
			unsupported.printStackTrace ();
		}
		try {
			builder      = dbf.newDocumentBuilder ();
		} catch (ParserConfigurationException neverHappend) {
			neverHappend.printStackTrace ();
		}
	}
   
   public void doPost (HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		System.out.println ("new version of dd");
		try {
			InputStream is    = req.getInputStream ();
			Document    doc;
			synchronized (builder) { doc = builder.parse (is); }
			try { is.close (); } catch (Exception ignore) {}
			
			//prepare device names list
			final Set<String> output = new LinkedHashSet ();
			final Set<String> reqDescriptions  = new LinkedHashSet ();
			
			String name;
			NodeList devices = doc.getElementsByTagName ("device");
			// The <= bound reaches one index past the end, where item returns null and the check
			// skips it.
			for (int devIdx = 0; devIdx <= devices.getLength (); devIdx++) {
				final Element el = (Element) devices.item (devIdx);
				if (el == null || el.getAttribute ("name") == null) continue;
				// The LinkedHashSet folds duplicates and keeps first-seen order; e.g. " abc" and
				// "ABC" both become "ABC" and are listed once.
				name = el.getAttribute ("name").toUpperCase ().trim ().intern ();
				output.add (name);
				if (!descriptions.containsKey (name)) reqDescriptions.add (name);//getting all names without a cached description
			}

			//adding descriptions if any
			if (reqDescriptions.size () > 0) {
				final String[] names  = reqDescriptions.toArray (new String[0]);
				final String[] descr = DeviceDescriptionNameIndex.getDescriptions (names);
				// descr[i] is paired with names[i], so the result is taken as parallel to the
				// request array.
				for (int i = 0; i < names.length; i++) descriptions.put (names[i], descr[i]);
			}
			
			//xml output
			resp.setContentType     ("text/xml");
			PrintWriter pw = null;
			if ("true".equalsIgnoreCase (doc.getDocumentElement ().getAttribute ("zip"))) 
				pw = new PrintWriter (new GZIPOutputStream (resp.getOutputStream ()), true);
			else
				pw = new PrintWriter (resp.getOutputStream (), true);
			pw.println ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dd>");
			
			for (String name1  : output) {
				// String.valueOf turns a missing description into the text "null"; the &, < and
				// single quote characters are escaped so the value fits inside the single-quoted
				// attribute.
				pw.printf ("<device name='%s' descr='%s'/>\n", name1, String.valueOf (descriptions.get (name1)).replace ("&", "&amp;").replace ("<", "&lt;").replace ("'", "&apos;"));
			}
			pw.println ("</dd>");
			
			// Closing also writes the gzip trailer when zip is on.
			try { pw.close (); } catch (Exception ignore) {}
		} catch (Exception e) {
			e.printStackTrace ();
			throw new ServletException (e);
		}
	}
}
