/*
 * Sends the cortege list to a server as an XML POST request, then parses the gzip-compressed XML
 * reply with SAX, acting as its own handler. devFiCi2Cortege keys each sent cortege by upper-cased
 * device name, fi and ci so that reply elements can be matched back to it. A matched cortege gets
 * a Date in element 9 and a sorted name-to-value map in element 8, holding counts under names
 * prefixed with '*'. Errors are printed rather than thrown, and corteges with no match in the
 * reply keep their old elements.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WebDataGetter
	extends DefaultHandler
	implements DataGetter {
	private String WebServer;
	public WebDataGetter(String WebServer) {
		this.WebServer = WebServer;
	}
	/**
	 * Rebuilt on each request; its keys look like "NAME|fi|ci".
	 */
	private Map devFiCi2Cortege = new HashMap();

	// escapes a value for use inside a single-quoted XML attribute
	private static String escapeAttr(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}

	public void getScaledData(
		List corteges) {
		// Reads the first element before the try block, so an empty list throws
		// IndexOutOfBoundsException to the caller.
		String devName =
			(String) ((Object[]) corteges.get(0))[0];

		try {
			URL url =
				new URL(
					WebServer);

			HttpURLConnection conn =
				(HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			PrintWriter pw =
				new PrintWriter(conn.getOutputStream());
			pw.println(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// The reply is read through GZIPInputStream, so the server must send a gzip body.
			pw.println("<bpm_scaled_request zip='true'>");
			devFiCi2Cortege.clear();
			for (Iterator iter = corteges.iterator();
				iter.hasNext();
				) {
				Object[] arr = (Object[]) iter.next();
				// Sends elements 0, 2, 3, 6 and 7 as the attributes devname, fi, ci, l and off.
				pw.print("<cortege devname='");
				pw.print(escapeAttr(arr[0]));
				pw.print("' fi='");
				pw.print(escapeAttr(arr[2]));
				pw.print("' ci='");
				pw.print(escapeAttr(arr[3]));
				pw.print("' l='");
				pw.print(escapeAttr(arr[6]));
				pw.print("' off='");
				pw.print(escapeAttr(arr[7]));
				pw.println("'/>");
				// fi and ci are not trimmed here, while the reply's are, so they match only if
				// they carry no surrounding spaces.
				devFiCi2Cortege.put(
					((String) arr[0])
						.toUpperCase()
						.trim()
						+ "|"
						+ arr[2]
						+ "|"
						+ arr[3],
					arr);
			}
			pw.println("</bpm_scaled_request>");
			try {
				// Closing the writer completes the request body before the reply is read.
				pw.close();
			} catch (Exception ignore) {
			}
			InputStream is =
				new GZIPInputStream(conn.getInputStream());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory
				.newSAXParser()
				.parse(is, this);
			try {
				is.close();
			} catch (Exception ignore) {
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	/**
	 * Parser state: the map being filled (null for an unknown cortege), a nesting counter, and the
	 * key of the current cortege.
	 */
	private SortedMap sortedDataRow = null;
	private int count;
	private String key;
	public static void pln(Object o) {
		System.out.println(o);
	}
	/**
	 * Reads the cortege key from the reply's devName attribute and its ts attribute as epoch
	 * milliseconds.
	 */
	public void startElement(
		String uri,
		String localName,
		String qName,
		Attributes aList) {
		if ("cortege".equals(qName)) {
			count = 1;
			key =
				aList
					.getValue("devName")
					.toUpperCase()
					.trim()
					+ "|"
					+ aList.getValue("fi").trim()
					+ "|"
					+ aList.getValue("ci").trim();
			if (devFiCi2Cortege.containsKey(key)) {
				sortedDataRow = new TreeMap();
				((Object[]) devFiCi2Cortege.get(key))[9] =
					new Date(Long.parseLong(aList.getValue("ts")));
			} else {
				System.out.println(key + " is not in map!");
				sortedDataRow = null;
			}
		} else if ("data".equals(qName)) {
			// A cortege start sets 1 and each data start sets 2, so a data end leaves 1 and the
			// cortege end reaches 0. Other elements set 0 and end at -1, which stores nothing.
			count = 2;
			if (sortedDataRow != null) {
				try {
					// A value is stored as a Double when it parses, otherwise as the raw string;
					// name="x1" value="2.5" counts="7" gives "X1"→2.5 and "*X1"→7.
					sortedDataRow.put(
						aList
							.getValue("name")
							.toUpperCase()
							.trim(),
						new Double(aList.getValue("value")));
				} catch (Exception exc) {
					sortedDataRow.put(
						aList
							.getValue("name")
							.toUpperCase()
							.trim(),
						aList.getValue("value"));
				}
				try {
					if (aList.getValue("counts") != null)
						sortedDataRow.put(
							"*"
								+ aList
									.getValue("name")
									.toUpperCase()
									.trim(),
							new Integer(aList.getValue("counts")));
				} catch (Exception exc) {
					if (aList.getValue("counts") != null)
						sortedDataRow.put(
							"*"
								+ aList
									.getValue("name")
									.toUpperCase()
									.trim(),
							aList.getValue("counts"));
				}
			}
		} else {
			count = 0;
		}
	}
	/**
	 * When the counter reaches 0, the finished map is attached to the current cortege; a cortege
	 * without data elements gets an empty map.
	 */
	public void endElement(
		String uri,
		String localName,
		String qName) {
		count--;
		if (count == 0 && sortedDataRow != null) {
			((Object[]) devFiCi2Cortege.get(key))[8] =
				sortedDataRow;
			sortedDataRow = null;
		}
	}
}
