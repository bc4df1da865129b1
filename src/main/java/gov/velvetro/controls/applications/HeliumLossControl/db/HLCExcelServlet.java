/*
 * Writes HTML tables for either a stored monthly report or the wvtable listing. For a report,
 * getDbDocument loads the first status-0 hlc_report row for the year and month from the adbs
 * server and parses its xml column into a DOM. doGet then walks the root's children as one row per
 * day, reading each child by fixed sibling position. It finishes with summary rows taken from the
 * root's attributes. When wvreport is wvtable, sendWVTable lists the id, value and comment of each
 * wvtable row instead. Exceptions are printed, not reported to the client.
 */
package gov.velvetro.controls.applications.HeliumLossControl.db;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.ByteArrayInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HLCExcelServlet extends HttpServlet implements
		DbServer.Constants {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {

		// Empty year and month fall back to 2003 and 3. A missing parameter stays null and makes
		// parseInt throw into the catch below.
		String year = req.getParameter("year");
		String month = req.getParameter("month");
		String wvreport = req.getParameter("wvreport");

		if (year != null && year.equals(""))
			year = "2003";

		if (month != null && month.equals(""))
			month = "3";

		// This check comes before the date parsing, so the wvtable request needs no year or month.
		if (wvreport != null && wvreport.equals("wvtable")) {
			sendWVTable(resp);
			return;
		}

		try {

			Document doc = getDbDocument(Integer.parseInt(year), Integer
					.parseInt(month));

			ServletOutputStream out = resp.getOutputStream();

			// A null doc covers both a missing row and a parse failure, because getDbDocument
			// swallows its exceptions.
			if (doc == null) {
				out.println("No report exists for month " + month + " !");
				out.close();
				return;
			}

			// The root's attributes hold the month totals, and its children are the per-day nodes.
			Element root = doc.getDocumentElement();
			NamedNodeMap nmp = root.getAttributes();

			NodeList children = root.getChildNodes();
			StringBuffer sb = new StringBuffer();

			sb.append("<table>");
			sb.append("<tr>");
			sb.append("<td colspan=2>").append("Report").append("</td>");
			sb.append("<td>").append("Year:").append("</td>");
			sb.append("<td>").append(year).append("</td>");
			sb.append("<td>").append("Month:").append("</td>");
			sb.append("<td>").append(month).append("</td>");
			sb.append("<td></td><td></td>");
			sb.append("</tr><tr></tr>");

			sb.append("<tr>");
			sb.append("<th>").append("Day").append("</th>");
			sb.append("<th>").append("Trailer Loss").append("</th>");
			sb.append("<th>").append("Tev Rate").append("</th>");
			sb.append("<th>").append("In Tank").append("</th>");
			sb.append("<th>").append("A0 GHe Recovery").append("</th>");
			sb.append("<th>").append("Expt area / TD").append("</th>");
			sb.append("<th>").append("Area Name").append("</th>");
			sb.append("<th>").append("Adjustment").append("</th>");
			sb.append("</tr>");

			// Every child of the root must be an element with a date attribute. A whitespace text
			// node between elements returns null from getAttributes and aborts the whole table.
			for (int i = 0; i < children.getLength(); i++) {

				Node node = children.item(i);
				Node nchild = node.getFirstChild();

				String date = node.getAttributes().getNamedItem("date")
						.getNodeValue();
				// Values are read by position. The first child holds trailer loss and the second
				// is skipped. Tev rate, in tank, A0 recovery, expt area and area name then follow
				// in turn. One more node is skipped, and the next one, if any, is the adjustment.
				String trailer_loss = nchild.getFirstChild().getNodeValue();
				nchild = nchild.getNextSibling().getNextSibling();
				String tev_rate = nchild.getFirstChild().getNodeValue();
				nchild = nchild.getNextSibling();
				String in_tank = nchild.getFirstChild().getNodeValue();
				nchild = nchild.getNextSibling();
				String a0_recovery = nchild.getFirstChild().getNodeValue();
				nchild = nchild.getNextSibling();
				String expt_area = nchild.getFirstChild().getNodeValue();
				nchild = nchild.getNextSibling();
				String area_name = nchild.getFirstChild().getNodeValue();
				nchild = nchild.getNextSibling().getNextSibling();
				String adjust = null;
				// A missing last node gives adjustment 0, but the skipped node before it must
				// still exist.
				if (nchild == null)
					adjust = "0";
				else
					adjust = nchild.getFirstChild().getNodeValue();

				sb.append("<tr>");
				sb.append("<td>").append(date).append("</td>");
				sb.append("<td>").append(trailer_loss).append("</td>");
				sb.append("<td>").append(tev_rate).append("</td>");
				sb.append("<td>").append(in_tank).append("</td>");
				sb.append("<td>").append(a0_recovery).append("</td>");
				sb.append("<td>").append(expt_area).append("</td>");
				sb.append("<td>").append(area_name).append("</td>");
				sb.append("<td>").append(adjust).append("</td>");
				sb.append("</tr>");
			}

			// Everything is buffered in sb and written only at the end. If any of these attributes
			// is missing, getNamedItem returns null and nothing at all is sent.
			String gas_in_trailers = nmp.getNamedItem("GAS_IN_TRAILERS")
					.getNodeValue();
			String gas_in_tanks = nmp.getNamedItem("GAS_IN_TANKS")
					.getNodeValue();
			String total_gas_on_hand = nmp.getNamedItem("TOTAL_GAS_ON_HAND")
					.getNodeValue();
			String export_areas_or_td_usage = nmp.getNamedItem(
					"EXPORT_AREAS_OR_TD_USAGE").getNodeValue();
			String tev_net_loss = nmp.getNamedItem("TEV_NET_LOSS")
					.getNodeValue();
			String tev_average_daily_loss = nmp.getNamedItem(
					"TEV_AVERAGE_DAILY_LOSS").getNodeValue();
			String a0_ghe_recovery = nmp.getNamedItem("A0_GHE_RECOVERY")
					.getNodeValue();
			String tev_net_loss_include_recovery = nmp.getNamedItem(
					"TEV_NET_LOSS_INCLUDE_RECOVERY").getNodeValue();
			String tev_average_daily_loss_include_recovery = nmp.getNamedItem(
					"TEV_AVERAGE_DAILY_LOSS_INCLUDE_RECOVERY").getNodeValue();

			// Each summary row puts its value across two columns, leaves one cell empty, then
			// spans the label over four.
			sb.append(
					"<tr><td colspan=2>").append(gas_in_trailers)
					.append("</td><td></td><td colspan=4>").append(
							"GAS IN TRAILERS").append("</td></tr>");
			sb.append("<tr><td colspan=2>").append(gas_in_tanks).append(
					"</td><td></td><td colspan=4>").append("GAS IN TANKS")
					.append("</td></tr>");
			sb.append("<tr><td colspan=2>").append(total_gas_on_hand).append(
					"</td><td></td><td colspan=4>")
					.append("TOTAL GAS ON HAND").append("</td></tr>");
			sb.append("<tr><td colspan=2>").append(export_areas_or_td_usage)
					.append("</td><td></td><td colspan=4>").append(
							"EXPORT AREAS / TD USAGE").append("</td></tr>");
			sb.append("<tr><td colspan=2>").append(tev_net_loss).append(
					"</td><td></td><td colspan=4>").append("TEV NET LOSS")
					.append("</TD></tr>");
			sb.append("<tr><td colspan=2>").append(tev_average_daily_loss)
					.append("</td><td></td><td colspan=4>").append(
							"TEV AVERAGE DAILY LOSS").append("</td></tr>");
			sb.append("<tr><td colspan=2>").append(a0_ghe_recovery).append(
					"</td><td></td><td colspan=4>").append("A0 GHE RECOVERY")
					.append("</td></tr>");
			sb.append("<tr><td colspan=2>").append(
					tev_net_loss_include_recovery).append(
					"</td><td></td><td colspan=4>").append(
					"TEV NET LOSS INCLUDE RECOVERY").append("</td></tr>");
			sb.append("<tr><td colspan=2>").append(
					tev_average_daily_loss_include_recovery).append(
					"</td><td></td><td colspan=4>").append(
					"TEV AVERAGE DAILY LOSS INCLUDE RECOVERY")
					.append("</td></tr>");

			sb.append("</table>");

			out.println(sb.toString());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendWVTable(HttpServletResponse resp) {

		pt("send wv table");

		try {
			ServletOutputStream out = resp.getOutputStream();
			StringBuffer sb = new StringBuffer();

			sb.append("<table>");
			sb.append("<tr>").append("<td colspan=3>").append(
					"Water Volum Table").append("</td></tr>");
			sb.append("<tr>").append("<th>").append("Identification").append(
					"</th>").append("<th>").append("Value").append("</th>")
					.append("<th>").append("Comment").append("</th>").append(
							"</tr>");

			String query1 = "select * from " + "appdb."
					+ "appuser" + ".wvtable order by id";

			String query2 = "select * from " + "appuser"
					+ ".wvtable order by id";

			CachedResultSet rs = null;

			// Uses the one-argument executeQuery on adbs with query2, so rows come from
			// appuser.wvtable ordered by id.
			rs = DbServer.getDbServer("adbs")
					.executeQuery(query2);

			while (rs.next()) {
				sb.append("<tr>");
				sb.append("<td>").append(rs.getInt("id")).append("</td>");
				sb.append("<td>").append(rs.getFloat("value")).append("</td>");
				sb.append("<td>").append(rs.getString("comment")).append(
						"</td>");
				sb.append("</tr>");
			}

			sb.append("</table>");

			out.println(sb.toString());
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		pt("end send wv table");
	}

	private Document getDbDocument(int year, int month) {

		Document doc = null;

		try {

			String query1 = "select * from " + "appdb."
					+ "appuser"
					+ ".hlc_report where status=0 and year=" + year
					+ " and month=" + month;

			// year and month are ints here, so only numbers are concatenated into the SQL.
			String query2 = "select * from " + "appuser"
					+ ".hlc_report where status=0 and year=" + year
					+ " and month=" + month;

			CachedResultSet rs = null;

			rs = DbServer.getDbServer("adbs")
					.executeQuery(query2);

			// Only the first matching row is used; any further rows for the same month are
			// ignored.
			if (rs.next()) {

				String xmlString = rs.getString("xml");
				pt("db xmlString = " + xmlString);

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// external entities are not resolved
				factory.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				factory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
				DocumentBuilder builder = factory.newDocumentBuilder();

				// getBytes uses the platform's default charset, so how non-ASCII text in the xml
				// column parses depends on the server's encoding.
				doc = builder.parse(new ByteArrayInputStream(xmlString
						.getBytes()));
			} else {

				pt("no document of year " + year + ",month of " + month
						+ " exists in database!!!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns null when no row matches or when any step throws.
		return doc;

	}

	/**
	 * POST is served exactly as GET.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		pt("HLCExcelServlet doPost()");
		doGet(req, resp);
	}

	@Override
	public void init() {
		pt("HLCExcelServlet init()");
	}

	@Override
	public void destroy() {

	}

	public static void pt(String msg) {
		if (classBugs)
			System.out.println(msg);
	}

	/**
	 * Logging is off here by default, unlike in DBAccess.
	 */
	public static boolean classBugs = false;

}
