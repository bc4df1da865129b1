/*
 * Answers XML requests for where one device's data lies across a set of shots. doPost reads shot
 * indices, optional set aliases, a device name and a case index from the body, turns the device
 * name into an index through DeviceNameIndex, and queries sda_data for matching collections. Rows
 * that share file index, collection alias and set alias are cut to the first one in query order,
 * then written as collection elements under a collections root, gzipped when the root has
 * zip="true". Any other exception is rethrown as a ServletException.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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

public class ColDetails extends HttpServlet implements DbServer.Constants {
	/**
	 * One parser per servlet instance; doPost locks on it because a DocumentBuilder is not
	 * thread-safe.
	 */
	private DocumentBuilder builder = null;
	public ColDetails () {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
		dbf.setValidating     (false);
		dbf.setNamespaceAware (false);
		// request bodies are untrusted: no DOCTYPE, no entity expansion
		dbf.setExpandEntityReferences (false);
		try {
			// This feature name is specific to the Xerces parser; a parser without it only logs
			// the exception and is still built, with DOCTYPE allowed.
			dbf.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException unsupported) {
			unsupported.printStackTrace ();
		}
		try {
			builder = dbf.newDocumentBuilder ();
		} catch (ParserConfigurationException neverHappend) {
			neverHappend.printStackTrace ();
		}
	}
   public void doPost (HttpServletRequest req, HttpServletResponse resp) 
    throws IOException, ServletException {
		try {
			final long start = System.currentTimeMillis ();
			InputStream is = req.getInputStream ();
			Document doc;
			synchronized (builder) {
				doc = builder.parse (is);
			}
			try { is.close (); } catch (Exception ignore) {}
			final boolean zip = "true".equals (doc.getDocumentElement ().getAttribute ("zip"));
			NodeList nl;
			//---- sets
			int[] sets;
			nl = doc.getElementsByTagName ("set");
			sets = new int [nl.getLength ()];
			for (int idx = 0; idx < nl.getLength (); idx++) {
				Element el = (Element) nl.item (idx);
				// Any set with n="all" drops the filter by leaving sets null, so every set alias
				// matches.
				if ("all".equalsIgnoreCase (el.getAttribute ("n"))) {
					sets = null;
					break;
				}
				sets[idx] = Integer.parseInt (el.getAttribute ("n"));
			}
			//---- shots
			nl = doc.getElementsByTagName ("shot");
			final int[] shots = new int [nl.getLength ()];
			for (int idx = 0; idx < nl.getLength (); idx++) {
				Element el = (Element) nl.item (idx);
				shots[idx] = Integer.parseInt (el.getAttribute ("idx"));
			}
			//---- device
			nl = doc.getElementsByTagName ("device");
			// Only the first device and case elements are read; if one is missing, item returns
			// null and the NullPointerException ends up as a ServletException.
			Element el = (Element) nl.item (0);
			final String devName = el.getAttribute ("name");
			//---- case
			nl = doc.getElementsByTagName ("case");
			el = (Element) nl.item (0);
			final int ca = Integer.parseInt (el.getAttribute ("idx"));
			
			doc = null;
			
			final int di = DeviceNameIndex.getIndices (new String[] { devName })[0];
			
			// Example: shots 12 and 11, case 3, sets 1 and 2, device index 40 give "... WHERE
			// file_index in (12,11) AND collection_alias=3 AND set_alias in (1,2) AND di=40 ORDER
			// BY file_index DESC, collection_index ASC".
			StringBuilder sql = new StringBuilder (
				"SELECT DISTINCT file_index, collection_index, collection_alias, set_alias, length, offset " + 
            "FROM finstrom.sda_data " +
 				"WHERE file_index in (");
			for (int i = 0; i < shots.length; i++) {
				if (i > 0) sql.append (',');
				sql.append (shots[i]);
			}
			
			sql.append (") AND collection_alias=").append (ca);
			// An empty set list, like null, adds no set_alias clause.
			if (sets != null && sets.length > 0) {
				sql.append (" AND set_alias in ("); 
				for (int i = 0; i < sets.length; i++) {
					if (i > 0) sql.append (',');
					sql.append (sets[i]);
				}
				sql.append (')');
			}
			sql.append (" AND di=").append (di).append (" ORDER BY file_index DESC, collection_index ASC");
			
			// Each row holds file_index, collection_index, collection_alias, set_alias, length and
			// offset, printed as fi, ci, ca, sa, l and off.
			final List<int[]> data = new ArrayList ();
			
			ResultSet rs = null;
			try {
				rs = BDBS.executeQuery (sql.toString ());
				while (rs.next ()) {
					data.add (new int[] {
						rs.getInt (1), rs.getInt (2), rs.getInt (3), rs.getInt (4), rs.getInt (5), rs.getInt (6) 
					});
				}
			} catch (Exception exc) {
				exc.printStackTrace ();
            resp.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
			} finally {
				if (rs != null) try { rs.close (); } catch (Exception ignore) {}
				rs = null;
			}
			
			//remove duplicates of file_index, collection_alias AND set_alias
			final Set<String> hs = new HashSet<String> ();
			for (Iterator iter = data.iterator (); iter.hasNext ();) {
				final int[] vals = (int[]) iter.next ();
				// Rows arrive sorted by file_index descending, then collection_index ascending, so
				// for each key the row kept is the one with the lowest collection_index.
				String key = vals[0] + "|" + vals[2] + "|" + vals[3];
				if (hs.contains (key)) iter.remove ();
				else hs.add (key);
			}
			hs.clear ();
			
			//output
			OutputStream os = resp.getOutputStream ();
			// Closing the PrintWriter also finishes the gzip stream; without that close the
			// compressed body would be cut short.
			if (zip) os = new GZIPOutputStream (os);
			PrintWriter pw = new PrintWriter (os);
			pw.write ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			pw.write ("<collections di='" + di + "'>\n");
			for (final int[] arr : data) {
				pw.printf ("    <collection fi='%d' ci='%d' ca='%d' sa='%d' l='%d' off='%d' />\n", arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]);
			}
			data.clear ();
			pw.write ("</collections>\n");
			pw.close ();
		} catch (Exception e) {
			e.printStackTrace ();
			throw new ServletException (e);
		}
	}
}
