/*
 * Serves, for GET and POST alike, an XML list of BPM detectors read from two hendricks tables for
 * system 3. The first request builds three maps keyed by a house string made of crate name, plane
 * letter and channel number: detector name, order index and relative position. The build runs
 * under the servlet's own lock, and the map references are copied to locals there so that output
 * runs outside it. A failed load leaves house2detector null, so this request gets 500 and the next
 * one retries.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BpmOrderServlet extends HttpServlet implements DbServer.Constants {
	private Map     house2detector = null;
	private Map     orderHouses    = null;
	private Map     natural        = null;
	private static final int
		T39  = 0,
		NATURAL = 1;
	public void doPost (HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet (req, resp);
	}
	public void doGet (HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		final Map detectors, orders, positions;
		synchronized (this) {
		if (house2detector == null) {
			house2detector = new HashMap ();
			orderHouses    = new HashMap ();
			natural        = new HashMap ();
			ResultSet rs   = null;
			try {
				// Crate entry numbers mapped to crate names, used to start each detector's house
				// key.
				final Map  entry2subsystem = new HashMap ();
				rs = ADBS.executeQuery ("SELECT * FROM hendricks.bpm_crates WHERE system_id=3 ORDER BY entry_number ASC");
				while (rs.next ()) {
					final int    entry = rs.getInt ("entry_number");
					final String name  = rs.getString ("name");
					entry2subsystem.put (new Integer (entry), name);
				}
				rs.close ();
				rs = ADBS.executeQuery ("SELECT * FROM hendricks.bpm_config_data WHERE system_id=3 ORDER BY plane, order_number, channel_number");
				while (rs.next ()) {
					final String detector = rs.getString ("name").trim ().toUpperCase ();
					// A crate_number with no bpm_crates entry gives null here, which makes new
					// StringBuffer throw and fails the whole load.
					final StringBuffer  key = new StringBuffer ((String) entry2subsystem.get (new Integer (rs.getInt ("crate_number"))));
								// Example key: crate "A1", plane 0, channel 4 gives "A1 H 4"; any
								// nonzero plane gives V.
								key.append (rs.getInt ("plane") == 0 ? " H " : " V ").append (rs.getInt ("channel_number"));
					int order = rs.getInt ("order_number");
					// Orders above 107 move up by 300 and vertical-plane orders by 200 more, e.g.
					// order 110 on plane 1 becomes 610, while order 5 on plane 0 stays 5.
					if (order > 107) order += 300;
					if (rs.getInt ("plane") != 0) order += 200;
					
					house2detector.put (key.toString ().intern (), detector);
					orderHouses   .put (key.toString ().intern (), new Integer (order));
					natural       .put (key.toString ().intern (), new Double  (rs.getDouble ("relative_position")));					
				}
			} catch (Exception toConsole) {
				toConsole.printStackTrace ();
				// Only house2detector is reset; the other two maps are built again on the retry
				// because the null check looks at it alone.
				house2detector = null;
			} finally {
				// rs is null if the first query threw; close then throws NullPointerException,
				// which is ignored.
				try { rs.close (); } catch (Throwable ignore) {
				} finally { rs = null; }
			}
		}
		detectors = house2detector;
		orders    = orderHouses;
		positions = natural;
		}
		if (detectors == null) {
			resp.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		resp.setContentType ("text/xml");
		final PrintWriter pw = new PrintWriter (resp.getOutputStream ());
		pw.println ("<tev_bpm_order type='T39'>");
		// Detectors come out in HashMap key order; the index attribute carries the ordering.
		for (Iterator iter = detectors.keySet ().iterator (); iter.hasNext ();) {
			String key      = (String) iter.next ();
			String detector = (String) detectors.get (key);
			Integer order   = (Integer) orders.get (key);
			Double position = (Double) positions.get (key);
			pw.print ("<detector name='");
			pw.print (detector);
			pw.print ("' house='");
			pw.print (key);
			pw.print ("' index='");
			pw.print (order);
			pw.print ("' position='");
			pw.print (position);
			pw.println ("'/>");
		}
		pw.println ("</tev_bpm_order>");
		pw.close ();
	}
	public String getServletInfo () {
		return "Servlet that just outputs xml tree with detector name, "+
		"house name and order for Tevatron BPMs";
	}
}
