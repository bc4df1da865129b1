/*
 * Maps collider shot aliases to file indices. doPost parses an XML body of shot elements with
 * alias attributes, queries save_header rows owned by ColliderShot for those aliases, and writes a
 * stores document with one shot element per distinct alias, gzipped when the root has zip="true".
 * Aliases with no matching row are reported with index -1.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Alias 2 Index lookup servlet.<br> */
public class Alias2Index extends HttpServlet implements DbServer.Constants  {
		/**
		 * Placeholder index kept for aliases the query does not return.
		 */
		private static Integer minusOne = new Integer (-1);
	private static void pln (Object o) {
		System.out.println (o);
	}

   
   public void doPost  (HttpServletRequest req, HttpServletResponse resp) 
      throws IOException, ServletException {
		Document doc;
		
		try {
			// The XmlUtils builder is shared, so parsing locks on it.
			synchronized (XmlUtils.getBuilder ()) {
				doc = XmlUtils.getBuilder ().parse (req.getInputStream ());
			}
		} catch (Exception exc) {
			exc.printStackTrace ();
         resp.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         return;
		}
		
		final boolean zip = "true".equalsIgnoreCase (doc.getDocumentElement ().getAttribute ("zip"));
		Map<Integer, Integer> elements = new HashMap<Integer, Integer> ();
		StringBuffer sb = new StringBuffer ();
		Element el;
		NodeList nl = doc.getElementsByTagName ("shot");
		for (int idx = 0; idx < nl.getLength (); idx++) {
			el = (Element) nl.item (idx);
			// new Integer parses the attribute, so a missing or non-numeric alias throws
			// NumberFormatException out of doPost, and only numbers reach the SQL list.
			final Integer alias = new Integer (el.getAttribute ("alias"));
			// The map holds each alias once even if the SQL list repeats it; e.g. aliases 5, 7, 5
			// build the list "5,7,5" but give two output rows.
			elements.put (alias, minusOne);
			if (idx > 0) sb.append (',');
			sb.append (alias);
		}
		nl  = null;
		doc = null;
		ResultSet rs = null;
      try {
         rs = BDBS.executeQuery ("SELECT file_alias, file_index FROM finstrom.save_header " + 
                                 "WHERE owner like 'ColliderShot' and file_alias in (" + sb.toString () + ")");
			// Rows that are found replace their -1 placeholders.
			while (rs.next ()) {
				elements.put (rs.getInt (1), rs.getInt (2));
			}
			rs.close ();
		} catch (Exception exc) {
			exc.printStackTrace ();
         resp.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         return;
      } finally {
         if (rs != null) try { rs.close (); } catch (Exception ignore) {}
         rs = null;
      }

		OutputStream os = resp.getOutputStream ();
		if (zip) os = new GZIPOutputStream (os);
		
		PrintWriter pw = new PrintWriter (os); 
		pw.write ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stores>\n");
		// Output follows HashMap order, not the order of the request.
		for (Map.Entry<Integer, Integer> me : elements.entrySet ()) {
			pw.printf ("<shot alias='%d' index='%d'/>\n", me.getKey (), me.getValue ());
		}
		pw.write ("</stores>\n");
		pw.close ();
		elements.clear ();
   }
}
