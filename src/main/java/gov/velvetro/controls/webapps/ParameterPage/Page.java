/*
 * Answers GET and POST alike with an XML tree for the parameter page named by the "page" request
 * parameter. generatePageHelper reads the page's header row, then its distinct subpages sorted by
 * csbpag, passing each subpage row to Helper.insertNewNode. The header row supplies eight label
 * texts, three dimensions, an optional heading string and a row count. Helper maps each subpage's
 * position onto up to three nested levels below a level0 root, collapsing levels when a dimension
 * is 1. Helper.init must run after the header values are stored and before any insertNewNode call.
 */
package gov.velvetro.controls.webapps.ParameterPage;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 
 * Servlet returns XML tree to display parameter page
 */
public class Page extends HttpServlet implements DbServer.Constants {
	private String ADBSUser;
	private String ADBSPass;
	private XMLOutputter xmlout;

	/**
	 * Initializes the servlet.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// One outputter is made at init and reused by every request.
		xmlout = new XMLOutputter();
		xmlout.setTextNormalize(true);
	}

	/** Destroys the servlet. */
	public void destroy() {

	}

	/**
	 * process request to get XML document with parameter page
	 */
	protected void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/xml");
		Helper pageHelper = null;
		try {
			pageHelper = generatePageHelper(request.getParameter("page"));
			pt("page = '" + pageHelper + "'");
		} catch (SQLException ex) {
			// SQL failures surface before the output stream is opened, so no XML is written for
			// them.
			throw new ServletException(ex);
		}
		OutputStream os = response.getOutputStream();
		xmlout.output(pageHelper.node0, os);
		os.close();

	}

	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @exception ServletException
	 *                if a servlet-specific error occurs
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		pt("page doget()");
		processRequest(request, response);
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @exception ServletException
	 *                if a servlet-specific error occurs
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Returns a short description of the servlet.
	 */
	public String getServletInfo() {
		return "return xml structure of parameter page ";
	}

	/**
	 * Carries state across subpage rows: the element open at each level and the last index seen
	 * there, so a new element is made only when an index changes.
	 */
	protected static class Helper {
		int curCSBPageID = -1;
		Object txt[] = new Object[8];
		Element node0 = null, node1 = null, node2 = null, node3 = null;
		/**
		 * ndim1 counts level3 entries per level2, ndim2 counts level2 entries per level1, and
		 * ndim3 counts level1 groups; all are -1 until the header row is read.
		 */
		int ndim1 = -1, ndim2 = -1, ndim3 = -1;
		int index0 = -1, index1 = -1, index2 = -1;
		int oldIndex0 = -1, oldIndex1 = -1, oldIndex2 = -1;
		String hstext = null, hsArr[] = null;

		Helper() {
		}

		// ========= adjust texts to ndim2
		void init() {
			String s[];
			int l = 0;
			// --- split each text into ndim2 equal pieces of a 68-char field
			for (int j = 0; j < txt.length; j++) {
				s = new String[ndim2];
				// Each text is cut into ndim2 slices of 68/ndim2 characters. With ndim2=4, l=17,
				// and a 40-character text fills two slices and leaves two as "", since a slice
				// reaching past the end is empty. ndim2 must be positive and each text non-null.
				l = 68 / ndim2;
				for (int i = 0; i < ndim2; i++) {
					pt(
							"\t\t txt[" + j + "]=" + txt[j] + " l=" + l
									+ " j=" + i + " ndim2=" + ndim2);
					if (((String) txt[j]).length() >= (i + 1) * l) {
						s[i] = ((String) txt[j]).substring(i * l, (i + 1) * l);
					} else {
						s[i] = "";
					}
					pt("\t\t s[] = '" + s[i] + "'");
				}
				txt[j] = s;
			}
			if (hstext != null)
			{
				// hstext supplies two characters per level3 heading and needs at least 2*ndim1 of
				// them: ndim1=3 and "ABCDEF" give "AB", "CD", "EF".
				hsArr = new String[ndim1];
				for (int i = 0; i < ndim1; i++) {
					hsArr[i] = hstext.substring(i * 2, (i + 1) * 2);
				}
			} else {
				hsArr = new String[ndim1];
				for (int i = 1; i <= ndim1; i++) {
					hsArr[i - 1] = Integer.toString(i);
				}
			}

		}

		// insert new node to tree per index field from ResulSet (1,2,3,4 nodes)
		void insertNewNode(ResultSet rs) throws SQLException {
			// A row repeating the previous row's csbpag_id is skipped; column 2 is the subpage's
			// 1-based position.
			if (curCSBPageID != rs.getInt(1)) // if new curCSBPage found
			{
				curCSBPageID = rs.getInt(1);
				int indx = rs.getInt(2) - 1;
				// Splits the position into three indexes: with ndim1=4, ndim2=3, ndim3=2 and
				// position 18, indx=17 gives index0=1, index1=1 and index2=1.
				index0 = indx % ndim1;
				index1 = (ndim3 == 1 && ndim2 == 1) ? -1
						: ((indx / ndim1) % ndim2);
				index2 = (ndim3 == 1) ? -1 : (indx / (ndim1 * ndim2));
				if (ndim3 == 1) // one dimentional page
				{
					// A one-dimensional page hangs its level2 nodes straight from the root.
					node1 = node0;
				} else if (oldIndex2 != index2) {
					oldIndex2 = index2;
					// Resetting the lower indexes forces new level2 and level3 elements under the
					// new level1 group even if their indexes repeat.
					oldIndex0 = -1;
					oldIndex1 = -1;
					node1 = new Element("level" + (1));
					node1.addContent("L1 " + index2);
					node0.addContent(node1);
				}
				if (ndim3 == 1 && ndim2 == 1) {
					// With ndim2 also 1, level3 nodes attach directly to the root, which then
					// receives the index attributes below.
					node2 = node1;
				} else if (oldIndex1 != index1) { // if need create new node2
					oldIndex1 = index1;
					oldIndex0 = -1;
					// The level2 label is slice index1 of txt[0] on a one-dimensional page and
					// slice index1 of txt[index2] otherwise, so index2 must stay below eight; "L2
					// n" is the fallback.
					if (ndim3 == 1
							&& (txt[0] != null && ((String[]) txt[0]).length > index1)) {
						node2 = new Element("level" + (2));
						node2.addContent(((String[]) txt[0])[index1]);
					} else if (ndim3 != 1) {
						node2 = new Element("level" + (2));
						node2.addContent(((String[]) txt[index2])[index1]);
					} else {
						node2 = new Element("level" + (2));
						node2.addContent("L2 " + index1);
					}
					node2.setAttribute("index1", Integer.toString(index1));
					if (index2 != -1) {
						node2.setAttribute("index2", Integer.toString(index2));
					} else {
						node2.setAttribute("index2", "minusOne");
					}
					node1.addContent(node2);
				}
				// Ensures the current level2 element carries both attributes, with "minusOne"
				// marking an unused index, also when it is a collapsed parent.
				if (node2.getAttributeValue("index2") == null) {
					node2.setAttribute("index2", "minusOne");
				}
				if (node2.getAttributeValue("index1") == null) {
					node2.setAttribute("index1", "minusOne");
				}
				if (oldIndex0 != index0) {
					oldIndex0 = index0;
					node3 = new Element("level" + (3));
					node3.addContent(hsArr[index0]);
					node3.setAttribute("index0", Integer.toString(index0));
					node2.addContent(node3);
				}

			}
		}

	}

	// Generate XML structure of page. Get info from database
	// Top level: header info about the page
	protected Helper generatePageHelper(String page) throws SQLException {
		ResultSet rs = null;
		long curTime;
		StringBuffer sb0 = new StringBuffer("SELECT ")
				.append(
						"dim2_3_txt0,  dim2_3_txt1, dim2_3_txt2, dim2_3_txt3, dim2_3_txt4, dim2_3_txt5, dim2_3_txt6, dim2_3_txt7, ")
				.append(
						"ndim1, ndim2, ndim3, use_hstext, hstext, nrows ")
				.append(
						"FROM smeding.param_page_header WHERE index_page = ")
				.append(DbServer.PQLQuote(page));
		StringBuffer sb1 = new StringBuffer("SELECT DISTINCT csbpag_id, csbpag ")
				.append("FROM smeding.param_page_subpage WHERE index_page = ")
				.append(DbServer.PQLQuote(page))
				.append(" ORDER BY csbpag");
		rs = null;
		curTime = System.currentTimeMillis();
		Element site = new Element("level0");
		site.addContent(page);
		Helper pageHelper = new Helper();
		try {
			curTime = System.currentTimeMillis();
			pt("page='" + page + "'" + true + " sb0 = '" + sb0.toString()+"'");
			rs = DbServer.getDbServer("adbs").executeQuery(sb0.toString());
			pt("get rs = " + rs.getFetchSize() + " " + rs.isFirst());
			if (rs.next()) {
				site.setAttribute("nrows", rs.getString(14));
				site.setAttribute("page_name", page);
				for (int i = 0; i < pageHelper.txt.length; i++) {
					pageHelper.txt[i] = rs.getString(i + 1);
				}
				pageHelper.ndim1 = rs.getInt(9);
				pageHelper.ndim2 = rs.getInt(10);
				pageHelper.ndim3 = rs.getInt(11);
				// A nonzero use_hstext selects the string headings; otherwise init numbers them
				// from 1.
				if (rs.getInt(12) != 0) {
					pageHelper.hstext = rs.getString(13);
				}
				pageHelper.init();

			}
			// The root is set even when no header row was found, in which case init has not run.
			pageHelper.node0 = site;
			// The header result is closed here, so the finally block only closes the subpage
			// result.
			rs.close();
			rs = DbServer.getDbServer("adbs").executeQuery(sb1.toString());
			while (rs.next()) {
				pageHelper.insertNewNode(rs);
			}
		} catch (SQLException ex) {
			printExc("generatePageXML: \n", ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				printExc("generatePageXML, finally block:\n", ex);
				ex.printStackTrace();
			}
		}
		return pageHelper;
	}

	/**
	 * Writes the message, SQL state and vendor code to standard output, adding a newline after the
	 * message if it lacks one.
	 */
	static void printExc(String msg, SQLException ex) {
		StringBuffer sb = new StringBuffer(msg);
		if (!msg.endsWith("\n"))
			sb.append('\n');
		sb.append("SQLException: ").append(ex.getMessage()).append('\n');
		sb.append("SQLState:     ").append(ex.getSQLState()).append('\n');
		sb.append("VendorError:  ").append(ex.getErrorCode()).append('\n');
		System.out.println(sb.toString());
	}

	public static void pt(String msg) {
		System.out.println(msg);
	}
}
