/*
 * Serves an XML timeline for one collider shot, chosen by the shot request parameter. It first
 * reads the shot's save-file index and start and stop times from the save header, then finds the
 * linked pbar and recycler file indexes in the shot mapping. For each of the three files it builds
 * case elements, one per collection alias, each holding set elements with start and stop times.
 * Case names come from three static maps that the constructor fills under a class lock, and doGet
 * reloads them if an earlier load failed. The finished tree is written as XML, gzip-compressed on
 * request.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShotTimes extends HttpServlet implements DbServer.Constants {

	/**
	 * Static maps from case number to case name, shared by every instance. All three stay null
	 * until a load succeeds, and any failure while loading resets all three to null so that the
	 * next doGet tries again.
	 */
	private static Map<Integer, String> csCaseNames = null;
	private static Map<Integer, String> pbsCaseNames = null;
	private static Map<Integer, String> recCaseNames = null;

	// parse html descriptions for case name and number
	public ShotTimes() {
		super();

		// Class-level lock so that only one thread fills the maps. doGet takes the same lock
		// before calling the constructor, and Java locks are reentrant, so that call does not
		// block itself.
		synchronized (ShotTimes.class) {
			if (csCaseNames == null) {
				try {
					Document scDoc = XmlUtils.getBuilder().parse(
							"http://sda-web.example/SDAMisc/ColliderShot.jsp");
					csCaseNames = new HashMap<Integer, String>();
					NodeList allCases = scDoc.getElementsByTagName("case");
					for (int idx = 0; idx < allCases.getLength(); idx++) {
						Element node = (Element) allCases.item(idx);
						// The key is the desc attribute with its first 11 characters dropped and
						// the rest trimmed. A desc of 11 characters or fewer, or one with a
						// non-numeric tail, throws and sends control to the catch, which leaves
						// every map null.
						csCaseNames.put(
								new Integer(node.getAttribute("desc")
										.substring(11)
										.trim()), node.getAttribute("name"));
					}

					Document pbsDoc = XmlUtils
							.getBuilder()
							.parse("http://sda-web.example/SDAMisc/PbarTransferShot.jsp");
					pbsCaseNames = new HashMap<Integer, String>();
					allCases = pbsDoc.getElementsByTagName("case");
					for (int idx = 0; idx < allCases.getLength(); idx++) {
						Element node = (Element) allCases.item(idx);
						pbsCaseNames.put(
								new Integer(node.getAttribute("desc")
										.substring(11)
										.trim()), node.getAttribute("name"));
					}
					
					Document recDoc = XmlUtils
						.getBuilder()
						.parse("http://sda-web.example/SDAMisc/RecyclerShot.jsp");
					recCaseNames = new HashMap<Integer, String>();
					allCases = recDoc.getElementsByTagName("case");
					for (int idx = 0; idx < allCases.getLength(); idx++) {
						Element node = (Element) allCases.item(idx);
						recCaseNames.put(
								new Integer(node.getAttribute("desc")
										.substring(11)
										.trim()), node.getAttribute("name"));
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					csCaseNames = null;
					pbsCaseNames = null;
					recCaseNames = null;
				}
			}
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException, ServletException {

		// Only the exact value "true" turns on gzip; a missing or different value gives plain XML.
		boolean zip = "true".equals(req.getParameter("zip"));
		long now = System.currentTimeMillis();
		// MIN_VALUE marks that no save header was found, and it is tested after the first query to
		// reject unknown shots.
		int index = Integer.MIN_VALUE;
		int shot;

		try {
			// A missing or non-numeric shot parameter makes parseInt throw, which is answered with
			// 400.
			shot = Integer.parseInt(req.getParameter("shot"));
		} catch (Exception exc) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// Retries the case-name load when it failed before; constructing a ShotTimes fills the
		// static maps as a side effect.
		synchronized (ShotTimes.class) {
			if (csCaseNames == null)
				new ShotTimes();
		}

		Element root = XmlUtils.newElement("shot");
		root.setAttribute("alias", Integer.toString(shot));
		root.setAttribute("owner", "ColliderShot");

		ResultSet rs = null;

		// get file index, start, and stop from finstrom.save_header
		try {
			// Rows are sorted by file_index, newest first, and only the first row is read, so the
			// latest save for this shot alias wins.
			rs = BDBS
					.executeQuery("SELECT DISTINCT file_index, start_time, stop_time, comment3 FROM finstrom.save_header WHERE owner like 'ColliderShot' AND file_alias="
							+ shot + " ORDER BY file_index DESC");
			if (rs.next()) {
				index = rs.getInt(1);
				root.setAttribute("index", Integer.toString(index));
				root.setAttribute("start",
						Long.toString(rs.getTimestamp(2).getTime()));
				// A null stop_time is replaced by the current time.
				if (rs.getTimestamp(3) == null)
					root.setAttribute("stop", Long.toString(System
							.currentTimeMillis()));
				else
					root.setAttribute("stop",
							Long.toString(rs.getTimestamp(3).getTime()));
			}
		} catch (SQLException sqlexc) {
			// On a query error, index stays at MIN_VALUE, so the request ends with 400 just below.
			sqlexc.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			rs = null;
		}

		if (index == Integer.MIN_VALUE) {
			// no save header - this shot doesn't exist
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// shot seems to exist
		//
		// find corresponding pbar and recycler shots
		//
		int pbarIndex = Integer.MIN_VALUE, pbarAlias, recIndex = Integer.MIN_VALUE, recAlias;
		// Scratch document passed to every killSingleSets call and used at the end to adopt root.
		Document crap = XmlUtils.newDocument();

		try {
			rs = BDBS
					.executeQuery("SELECT pbar_file_index, pbar_file_alias, recycler_file_index, recycler_file_alias FROM finstrom.shot_mapping WHERE collider_file_index = "
							+ index);
			if (rs.next()) {
				pbarIndex = rs.getInt(1);
				pbarAlias = rs.getInt(2);
				recIndex = rs.getInt(3);
				recAlias = rs.getInt(4);
			}
		} catch (SQLException sqlexc) {
			sqlexc.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			rs = null;
		}

		int oldCase = -1;
		List rows = new ArrayList();
		Element caseNode = null;

		try {
			// Builds one array per returned row as [collection alias, set alias, start millis,
			// stop slot]. The ORDER BY keeps equal collection aliases next to each other, and the
			// grouping loop below relies on that order.
			rs = BDBS
					.executeQuery("SELECT timestamp, collection_alias, set_alias FROM finstrom.sda_data WHERE file_index="
							+ index
							+ " AND di=151454 ORDER BY collection_alias, set_alias");
			while (rs.next())
				rows.add(new Object[] { new Integer(rs.getInt(2)),
						new Integer(rs.getInt(3)),
						new Long(rs.getTimestamp(1).getTime()),
						null });
		} catch (SQLException sqlexc) {
			sqlexc.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			rs = null;
		}

		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			Object[] arr = (Object[]) iter.next();
			try {
				// Fills slot 3 with the stop time, which is the latest timestamp in this file for
				// the same collection and set pair. This costs one query per row.
				rs = BDBS
						.executeQuery("SELECT max(timestamp) FROM finstrom.sda_data WHERE file_index="
								+ index
								+ " AND collection_alias="
								+ arr[0]
								+ " AND set_alias=" + arr[1]);
				if (rs.next())
					arr[3] = new Long(rs.getTimestamp(1).getTime());
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
			} finally {
				if (rs != null)
					try {
						rs.close();
					} catch (Exception ignore) {
					}
				rs = null;
			}
		}

		// i advances only inside the inner loop, so each outer pass consumes one run of rows
		// sharing a collection alias and emits one case. For example, with aliases 1, 1, 2, the
		// first pass takes rows 0 and 1 and breaks at row 2; the second pass starts a new case at
		// row 2.
		for (int i = 0; i < rows.size();) {
			// find the end of this case
			Object[] arr = (Object[]) rows.get(i);

			caseNode = XmlUtils.newElement("case");
			caseNode.setAttribute("alias", arr[0].toString());
			caseNode.setAttribute("owner", "ColliderShot");
			root.appendChild(caseNode);
			// The collection alias is the key into the collider case-name map.
			caseNode.setAttribute("name", csCaseNames.get(arr[0]));

			int curCase, count;
			// case spans from the earliest set start to the latest set stop
			long minStart = Long.MAX_VALUE;
			long maxStop = Long.MIN_VALUE;
			// The first inner pass re-reads row i, which always matches curCase, so every case
			// gets at least one set.
			for (curCase = ((Integer) arr[0]).intValue(), count = 1; i < rows
					.size(); count++) {
				arr = (Object[]) rows.get(i);

				if (curCase != ((Integer) arr[0]).intValue())
					break;

				// The case spans from the smallest set start to the largest set stop. For example,
				// sets (100, 150) and (120, 200) give a case start of 100 and a stop of 200.
				if (minStart > (Long) arr[2])
					minStart = (Long) arr[2];
				if (maxStop < (Long) arr[3])
					maxStop = (Long) arr[3];

				Element setNode = XmlUtils.newElement("set");
				setNode.setAttribute("alias", arr[1].toString());
				setNode.setAttribute("start", arr[2].toString());
				setNode.setAttribute("stop", arr[3].toString());
				caseNode.appendChild(setNode);

				i++;
			}

			caseNode.setAttribute("start", Long.toString(minStart));
			caseNode.setAttribute("stop", Long.toString(maxStop));
			XmlUtils.killSingleSets(caseNode, crap);
		}

		rows.clear();

		// Pbar cases are built with the same steps as the collider cases. They use the pbar file
		// index, their own di filter, names from the pbar map and the owner PbarTransferShot.
		if (pbarIndex > 0) {
			try {
				rs = BDBS
						.executeQuery("SELECT timestamp, collection_alias, set_alias FROM finstrom.sda_data WHERE file_index="
								+ pbarIndex
								+ " AND di=151519 ORDER BY collection_alias, set_alias");
				while (rs.next())
					rows.add(new Object[] { new Integer(rs.getInt(2)),
							new Integer(rs.getInt(3)),
							new Long(rs.getTimestamp(1).getTime()),
							null });
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
			} finally {
				if (rs != null)
					try {
						rs.close();
					} catch (Exception ignore) {
					}
				rs = null;
			}

			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				Object[] arr = (Object[]) iter.next();
				try {
					rs = BDBS
							.executeQuery("SELECT max(timestamp) FROM finstrom.sda_data WHERE file_index="
									+ pbarIndex
									+ " AND collection_alias="
									+ arr[0]
									+ " AND set_alias=" + arr[1]);
					if (rs.next())
						arr[3] = new Long(rs.getTimestamp(1).getTime());
				} catch (SQLException sqlexc) {
					sqlexc.printStackTrace();
				} finally {
					if (rs != null)
						try {
							rs.close();
						} catch (Exception ignore) {
						}
					rs = null;
				}
			}

			oldCase = -1;
			for (int i = 0; i < rows.size();) {
				// find the end of this case
				Object[] arr = (Object[]) rows.get(i);

				caseNode = XmlUtils.newElement("case");
				caseNode.setAttribute("alias", arr[0].toString());
				caseNode.setAttribute("name", pbsCaseNames.get(arr[0]));
				caseNode.setAttribute("owner", "PbarTransferShot");
				root.appendChild(caseNode);

				int curCase, count;
				long minStart = Long.MAX_VALUE;
				long maxStop = Long.MIN_VALUE;
				for (curCase = ((Integer) arr[0]).intValue(), count = 1; i < rows
						.size(); count++) {
					arr = (Object[]) rows.get(i);

					if (curCase != ((Integer) arr[0]).intValue())
						break;

					if (minStart > (Long) arr[2])
						minStart = (Long) arr[2];
					if (maxStop < (Long) arr[3])
						maxStop = (Long) arr[3];

					Element setNode = XmlUtils.newElement("set");
					setNode.setAttribute("alias", arr[1].toString());
					setNode.setAttribute("start", arr[2].toString());
					setNode.setAttribute("stop", arr[3].toString());
					caseNode.appendChild(setNode);

					i++;
				}

				caseNode.setAttribute("start", Long.toString(minStart));
				caseNode.setAttribute("stop", Long.toString(maxStop));
				XmlUtils.killSingleSets(caseNode, crap);
			}

			rows.clear();
		}

		// Recycler cases repeat the same steps with the recycler file index and name map. The
		// query uses the same di filter as the pbar block.
		if (recIndex > 0) {
			try {
				rs = BDBS
						.executeQuery("SELECT timestamp, collection_alias, set_alias FROM finstrom.sda_data WHERE file_index="
								+ recIndex
								+ " AND di=151519 ORDER BY collection_alias, set_alias");
				while (rs.next())
					rows.add(new Object[] { new Integer(rs.getInt(2)),
							new Integer(rs.getInt(3)),
							new Long(rs.getTimestamp(1).getTime()),
							null });
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
			} finally {
				if (rs != null)
					try {
						rs.close();
					} catch (Exception ignore) {
					}
				rs = null;
			}

			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				Object[] arr = (Object[]) iter.next();
				try {
					rs = BDBS
							.executeQuery("SELECT max(timestamp) FROM finstrom.sda_data WHERE file_index="
									+ recIndex
									+ " AND collection_alias="
									+ arr[0]
									+ " AND set_alias=" + arr[1]);
					if (rs.next())
						arr[3] = new Long(rs.getTimestamp(1).getTime());
				} catch (SQLException sqlexc) {
					sqlexc.printStackTrace();
				} finally {
					if (rs != null)
						try {
							rs.close();
						} catch (Exception ignore) {
						}
					rs = null;
				}
			}

			oldCase = -1;
			for (int i = 0; i < rows.size();) {
				// find the end of this case
				Object[] arr = (Object[]) rows.get(i);

				caseNode = XmlUtils.newElement("case");
				caseNode.setAttribute("alias", arr[0].toString());
				caseNode.setAttribute("name", recCaseNames.get(arr[0]));
				caseNode.setAttribute("owner", "RecyclerShot");
				root.appendChild(caseNode);

				int curCase, count;
				long minStart = Long.MAX_VALUE;
				long maxStop = Long.MIN_VALUE;
				for (curCase = ((Integer) arr[0]).intValue(), count = 1; i < rows
						.size(); count++) {
					arr = (Object[]) rows.get(i);

					if (curCase != ((Integer) arr[0]).intValue())
						break;

					if (minStart > (Long) arr[2])
						minStart = (Long) arr[2];
					if (maxStop < (Long) arr[3])
						maxStop = (Long) arr[3];

					Element setNode = XmlUtils.newElement("set");
					setNode.setAttribute("alias", arr[1].toString());
					setNode.setAttribute("start", arr[2].toString());
					setNode.setAttribute("stop", arr[3].toString());
					caseNode.appendChild(setNode);

					i++;
				}

				caseNode.setAttribute("start", Long.toString(minStart));
				caseNode.setAttribute("stop", Long.toString(maxStop));
				XmlUtils.killSingleSets(caseNode, crap);
			}

			rows.clear();
		}

		resp.setContentType("text/xml");

		OutputStream os = resp.getOutputStream();

		// The gzip stream wraps the servlet stream underneath the writer, so every XML byte
		// written is compressed.
		if (zip)
			os = new GZIPOutputStream(os);

		PrintWriter pw = new PrintWriter(os);

		XmlUtils.outputElement(pw, root);
		// Closing the writer flushes it and, when zipped, also finishes the gzip stream.
		pw.close();
		crap.adoptNode(root);
		crap = null;
	}
}
