/*
 * Serves a web page for searching a MySQL table named queries: a form picks an engine, a time
 * window, the columns to show, a sort order and regular-expression include and exclude conditions,
 * and the matching rows are shown in pages. A POST builds a Query from the form, renders its first
 * page and stores it in the HTTP session. Later GETs page through that Query's cached result set
 * by an "i" parameter, or show the form again with "?showquery". Query turns its parsed inputs
 * into SQL, while the Field subclasses map each selectable label to a column and format its value
 * for the table. All sessions share one static JDBC connection, which executeQuery opens on first
 * use and replaces when it stops answering.
 */
package gov.velvetro.controls.webapps.sqlstats;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SqlStatsMainServlet extends HttpServlet
{
	/**
	 * Number of sort dropdowns on the form; the display-field row instead gets one dropdown per
	 * entry in fields.
	 */
	static final int SORT_COUNT = 4;
	static final int EXCLUDE_COUNT = 4;
	static final int INCLUDE_COUNT = 4;
	/**
	 * Rows written per result page; also the default Query.pageSize and the stride absolute() uses
	 * to reach a page.
	 */
	static final int RESULT_PAGE_SIZE = 100;
	/**
	 * Row cap added as a limit clause to every result query, so with 100 rows per page at most 10
	 * pages can be reached; the count query has no cap.
	 */
	static final int MAX_RESULT_SIZE = 1000;

	/**
	 * One connection shared by every request and session, opened on first use by executeQuery and
	 * replaced there when isValid fails; result sets kept in sessions live on it.
	 */
	static Connection dbCon = null;
	/**
	 * Incremented by getDbConnection, so it counts the connections opened.
	 */
	static int getConnectionCount = 0;
	static String dbPath;
	static final String docType =
		"<!DOCTYPE HTML PUBLIC \"-//W3C/DTD HTML 4.0//EN\" " +
		"\"http://www.w3c.org/TR/REC-html40/strict.dtd\">";
	private static final long serialVersionUID = 1L;
	/**
	 * Writes T1 and T2 back into the form; it has no seconds, so a time entered with seconds comes
	 * back cut to the minute.
	 */
	SimpleDateFormat df = new SimpleDateFormat("M/d/yy H:mm");
	/**
	 * parseDate tries these in this order, longest first: "3/5/24 14:30" fails the first pattern
	 * at the missing seconds and matches the second. Patterns that lack a year, month or day get
	 * those parts from today.
	 */
	SimpleDateFormat[] dateInputFormats = {
		new SimpleDateFormat("M/d/yy H:mm:ss"),
		new SimpleDateFormat("M/d/yy H:mm"),
		new SimpleDateFormat("M/d/yy"),
		new SimpleDateFormat("H:mm:ss"),
		new SimpleDateFormat("M/d"),
		new SimpleDateFormat("H:mm"),
		new SimpleDateFormat("M")
	};

	/**
	 * The first argument is the label shown on the form and the key in fieldsMap, the second the
	 * column in table queries, the third the group that fieldSelect separates with a blank option.
	 * The last two share the stackTrace column and differ only in how getValue formats it.
	 */
	static final Field[] fields = {
		new StringField("IP Name", "ipName", 1),
		new StringField("Login Name", "loginName", 1),
		new StringField("Service Name", "serviceName", 1),
		new StringField("Daq User Name", "daqUserName", 1),
		new IntField("Count", "sqlQueryCount", 2),
		new DateField("Query Time", "queryTime", 2, new SimpleDateFormat("M/d/yy H:mm:ss")),
		new IntField("Query Time Length", "elapsedMillis", 2),
		new IntField("Operation Type", "operationType", 2),
		new IntField("Original Length", "originalLength", 2),
		new StringField("Engine", "engine", 3),
		new StringField("SQL Statement", "sqlString", 3),
		new StringField("Stack Trace", "stackTrace", 3),
		new OneLineStackTraceField("1 Line Stack Trace",  "stackTrace", 3)
	};
	/**
	 * Label-to-Field lookup, filled in init; Query uses it to turn submitted option values back
	 * into Fields and drops any value it cannot find.
	 */
	HashMap<String, Field> fieldsMap = new HashMap<String, Field>();

	public void init() throws ServletException
		{
		dbPath = getInitParameter("DbPath");
		if (dbPath == null)
			dbPath = "//localhost/SQLStats";
		try
		{
			// Loads the MySQL driver so DriverManager can open jdbc:mysql: URLs; if it fails, the
			// servlet does not start.
			Class.forName("org.gjt.mm.mysql.Driver");
		}
		catch (Exception ex)
		{
			throw(new ServletException("Unable to load MySQL JDBC driver", ex));
		}
		for (int i = 0; i < fields.length; i++)
			fieldsMap.put(fields[i].getName(), fields[i]);
		}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 *
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
		{
		ServletOutputStream s = response.getOutputStream();
		HttpSession session = request.getSession();
		response.setContentType("text/html");
		s.println(docType);
		s.println("<html>");
		s.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">");
		s.println("<script language=\"JavaScript\" src=\"sqlstats.js\"></script>");
		
		// A Query exists only after a POST; without one, or with the exact query string
		// "showquery", the form is shown, filled in from the stored Query if there is one.
		Query query = (Query)session.getAttribute("query");

		if (query == null || "showquery".equals(request.getQueryString()))
			{
			s.println("<title>SQL Stats</title>");
			showQueryForm(request, response, query);
			}
		else
			{
			s.println("<title>SQL Stats - Query Results</title>");
			// Page index from "i" is 0-based. A missing or non-numeric value throws before
			// assignment, so page 0 is used and the clamping is skipped. Otherwise the value is
			// held between 0 and pageCount - 1, e.g. i=7 with 3 pages gives 2.
			int i = 0;
			try
				{
				i = Integer.parseInt(request.getParameter("i"));
				if (i < 0)
					i = 0;
				if (i >= query.pageCount)
					i = query.pageCount -1;
				}
			catch (Exception ex)
				{
				}
			showQueryResults(request, response, query, i);
			}

		System.out.println("doGet done");
		}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 *
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
		{
		ServletOutputStream s = response.getOutputStream();
		HttpSession session = request.getSession();
		// The Query is built, and may add its display_fields cookie, before any body is written,
		// because headers cannot change once the response is committed.
		Query q = new Query(request, response);
		response.setContentType("text/html");
		s.println(docType);
		s.println("<html>");
		s.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">");
		s.println("<script language=\"JavaScript\" src=\"sqlstats.js\"></script>");
		s.println("<title>SQL Stats - Query Results</title>");
		s.println("<p>");
		// A non-empty T1 or T2 that matched none of the input formats is reported and no query
		// runs; an empty field just leaves that bound out of the where clause.
		if (q.t1Str != null && !q.t1Str.equals("") && q.t1 == null)
			{
			System.out.println("t1Str = '" + q.t1Str + "'");
			s.println("<p>");
			s.println("<div class=\"error\">");
			s.println("Invalid T1 input");
			s.println("</div>");
			}
		else if (q.t2Str != null && !q.t2Str.equals("") && q.t2 == null)
			{
			System.out.println("t2Str = '" + q.t2Str + "'");
			s.println("<p>");
			s.println("<div class=\"error\">");
			s.println("Invalid T2 input");
			s.println("</div>");
			}
		else if ("Query".equals(request.getParameter("action")))
			{
			showQueryResults(request, response, q, 0);
			}
		s.println("</html>");
		// The new Query replaces the old one in the session, then the old one's statement is
		// closed, which also releases its cached result set. The new result set stays open for
		// later page requests to doGet.
		Object old = session.getAttribute("query");
		session.setAttribute("query", q);
		if (old instanceof Query && ((Query)old).result != null)
			{
			try
				{
				((Query)old).result.getStatement().close();
				}
			catch (SQLException ex)
				{
				}
			}
		System.out.println("doPost done");
		}
	
	/**
	 * Writes the search form, filled in from q. With no stored Query, a fresh one is parsed from
	 * this request, so the display fields come from the display_fields cookie. The form posts into
	 * a new window.
	 */
	void showQueryForm(HttpServletRequest request, HttpServletResponse response, Query q) throws IOException
		{
		System.out.println("showQueryForm()");
		ServletOutputStream s = response.getOutputStream();
		if (q ==  null)
			q = new Query(request, response);
		s.println("<div class=\"query\">");
		s.println("<form name=\"params\" method=\"post\" target=\"_blank\">");
		s.println("<table cellspacing=\"0\" cellpadding=\"3\" border=\"0\">");
		
		// Node Name
		s.println("<tr>");
		s.println("<td class=\"\">Node&nbsp;Name:</td>");
		s.println("<td><select name=\"node\">");
		s.println("<option value=\"\">");
		// Engine names come from the database. The leading empty option submits "", which getNode
		// turns into null, meaning no engine filter.
		ArrayList nodes = getNodes();
		for (int i = 0; i < nodes.size(); i++)
			{
			String nodeName = (String)nodes.get(i);
			String option = "<option " + (nodeName.equals(q.node) ? "selected" : "") + " value=\"" + escapeHtml(nodeName) + "\">" + escapeHtml(nodeName);
			s.println(option);
			}
		s.println("</tr>");
		
		// T1
		s.println("<tr>");
		s.println("<td>T1:</td>");
		s.print("<td><input size=\"35\" maxlength=\"50\" value=\"");
		// A parsed date is shown reformatted by df; an entry that did not parse is echoed back as
		// typed so the user can correct it.
		if (q.t1 != null)
			s.print(df.format(q.t1));
		else
			{
			if (q.t1Str != null)
				s.print(escapeHtml(q.t1Str));
			}
		s.println("\" name=\"t1\" type=\"text\">&nbsp;<span class=\"field-desc\">(mm/dd/yy&nbsp;hh:mm)&nbsp;</span></td>"); 
		s.println("</tr>");				

		// T2
		s.println("<tr>");
		s.println("<td>T2:</td>");
		s.print("<td><input size=\"35\" maxlength=\"50\" value=\"");
		if (q.t2 != null)
			s.print(df.format(q.t2));
		else
			{
			if (q.t2Str != null)
				s.print(escapeHtml(q.t2Str));
			}
		s.println("\" name=\"t2\" type=\"text\">&nbsp;<span class=\"field-desc\">(mm/dd/yy hh:mm)&nbsp;</span></td>"); 
		s.println("</tr>");				
		
		// Select fields
		s.println("<tr>");
		s.println("<td>Fields:</td>");
		s.println("<td>");
		// One dropdown per defined field, so every field can be shown at once; dropdowns beyond
		// the stored choices start blank.
		for (int i = 0; i < fields.length; i++)
			fieldSelect(s, "fields", i < q.displayFields.length ? q.displayFields[i].getName() : null);
		s.println("<input type=\"button\" value=\"Clear\" onclick=\"clearElements(3,15)\">");
		s.println("</td>");
		s.println("</tr>");				
		
		// Sort
		s.println("<tr>");
		s.println("<td>Sort By:</td>");
		s.println("<td>");
		for (int i = 0; i < SORT_COUNT; i++)
			fieldSelect(s, "sort", i < q.sortFields.length ? q.sortFields[i].getName() : null);
		s.println("<input type=\"button\" value=\"Clear\" onclick=\"clearElements(19,15)\">");
		s.println("</td>");
		s.println("</tr>");				
		
		// Includes
		s.println("<tr>");
		s.println("<td>Includes:</td>");
		s.println("<td>");
		s.println("<select name=\"include-logic\">");
		s.println("<option " + ("or".equals(q.includeLogic) ? "selected" : "") + " value=\"or\">Include if any condition is met</option>");
		s.println("<option " + ("and".equals(q.includeLogic) ? "selected" : "") + " value=\"and\">Include if all conditions are met</option>");
		s.println("</select>");
		// Field and text inputs share an index: the i-th include-field pairs with the i-th
		// include-text, and the Query constructor relies on that pairing.
		for (int i = 0; i < INCLUDE_COUNT; i++)
			{
			s.println("<div class=\"include\">");
			fieldSelect(s, "include-field", i < q.includeFields.length ? q.includeFields[i].getName() : null);
			s.print("<input size=\"50\" maxlength=\"80\" value=\"");
			if (i < q.includeText.length)
				s.print(escapeHtml(q.includeText[i]));
			s.println("\" name=\"include-text\" type=\"text\">");
			s.println("</div>");
			}
		s.println("</td>");
		s.println("</tr>");				
		
		// Excludes
		s.println("<tr>");
		s.println("<td>Excludes:</td>");
		s.println("<td>");
		s.println("<select name=\"exclude-logic\">");
		s.println("<option " + ("or".equals(q.excludeLogic) ? "selected" : "") + " value=\"or\">Exclude if any condition is met</option>");
		s.println("<option " + ("and".equals(q.excludeLogic) ? "selected" : "") + " value=\"and\">Exclude if all conditions are met</option>");
		s.println("</select>");
		for (int i = 0; i < EXCLUDE_COUNT; i++)
			{
			s.println("<div class=\"exclude\">");
			fieldSelect(s, "exclude-field", i < q.excludeFields.length ? q.excludeFields[i].getName() : null);
			s.print("<input size=\"50\" maxlength=\"80\" value=\"");
			if (i <q.excludeText.length)
				s.print(escapeHtml(q.excludeText[i]));
			s.println("\" name=\"exclude-text\" type=\"text\">");
			s.println("</div>");
			}
		s.println("</td>");
		s.println("</tr>");				
		
		s.println("<tr>");
		s.println("<td colspan=\"2\"><input value=\"Query\" name=\"action\" type=\"submit\">&nbsp;</td>");
		s.println("</tr>");				
		
		s.println("</td></select>");
		s.println("</table>");
		s.println("</div>");
		}

	/**
	 * Writes the page navigation bar and the record count. Links carry a 0-based i back to doGet
	 * while the labels show i + 1. Previous and Next appear only when such a page exists.
	 * pageCount and totalCount must already be set by getResultSet.
	 */
	void showPageSelect(HttpServletRequest request, ServletOutputStream s, Query query, int pageNo) throws IOException
		{
		s.println("<table class=\"pagesel\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"100%\">");
		s.println("<tr>");
		s.println("<td>");
		s.println("<div class=\"pagesel\">");
		s.println("Result Page:&nbsp;");
		if (pageNo > 0)
			{
			s.println("<a href=\"" + request.getRequestURI() +  "?i=" + (pageNo - 1) + "\">&lt;&lt;Previous</a>&nbsp;");
			}
		for (int i = 0; i < query.pageCount; i++)
			{
			s.println("&nbsp;");
			if (i == pageNo)
				s.println("<span class=\"selpageno\">" + (i + 1) + "</span>");
			else
				s.println("<a href=\"" + request.getRequestURI() +  "?i=" + i + "\">" + (i + 1) + "</a>");
			}
		if (pageNo + 1 < query.pageCount)
			{
			s.println("&nbsp;<a href=\"" + request.getRequestURI() +  "?i=" + (pageNo + 1) + "\">Next&gt;&gt;</a>");
			}
		s.println("</div>");
		s.println("</td>");
		s.println("<td>");
		s.println("<div class=\"rec-found\">");
		s.println(query.totalCount + " records found");
		s.println("</div>");
		s.println("</td>");
		s.println("</tr>");
		s.println("</table>");
		}
	
	/**
	 * Writes the SQL text, then the requested page of rows, with the navigation bar above and
	 * below. getResultSet runs the query only on the first call for this Query, so later pages
	 * reuse the cached rows. Any failure, including a database error, is printed as a message in
	 * place of the table, and the bottom bar still follows.
	 */
	void showQueryResults(HttpServletRequest request, HttpServletResponse response, Query q,
			int pageNo) throws IOException
		{
		ServletOutputStream s = response.getOutputStream();
		s.println("<p>");

		s.println("<div class=\"sql\">");
		s.println(escapeHtml(q.getSql(pageNo)));
		// Leads to doGet with the query string showquery, which shows the form again for the
		// stored Query.
		s.println("<br><a href=\"?showquery\">Show Query</a>");
		s.println("</div>");
		try
			{
			// Must come before showPageSelect, which reads the counts this call sets.
			ResultSet rs = q.getResultSet();
			showPageSelect(request, s, q, pageNo);
			boolean odd = false;
			s.println("<div class=\"data-table\">");
			s.println("<table class=\"data\" cellpadding=\"3\" cellspacing=\"2\" border=\"0\">");
			s.println("<tr class=\"header\">");
			for (int i = 0; i < q.displayFields.length; i++)
				{
				if (q.displayFields[i] != null)
					s.println("<th>" + q.displayFields[i].getName() + "</th>");
				}
			s.println("</tr>");
			// Rows are reached by absolute position. This needs a result set that can move
			// backwards, as last() in getResultSet does as well. The cursor is set on the row
			// before the page (0: before the first row), since next() below moves onto each row.
			rs.absolute(pageNo * RESULT_PAGE_SIZE);
			// next() is tested before the row count, so after a full page the cursor moves one row
			// further. This has no effect, since absolute() repositions the cursor on every
			// request. Row classes alternate, starting with even.
			for (int row = 0; rs.next() && row < RESULT_PAGE_SIZE; row++)
				{
				String rowClass = odd ? "odd" : "even";
				s.println("<tr class=\"" + rowClass + "\">");
				for (int col = 0; col < q.displayFields.length; col++)
					{
					if (q.displayFields[col] != null)
						s.println("<td>" + escapeHtml(q.displayFields[col].getValue(rs)) + "</td>");
					}
				s.println("</tr>");
				odd = !odd;
				}
			s.println("</table>");
			s.println("</div>");
			}
		catch (Throwable ex)
			{
			s.println("<div class=\"error\">");
			s.println(escapeHtml(ex.getMessage()));
			s.println("</div>");
			}
		showPageSelect(request, s, q, pageNo);
		}

	/**
	 * & is replaced first, so the entities added by the later replacements are not escaped again;
	 * e.g. <a & b> becomes &lt;a &amp; b&gt;. Null stays null.
	 */
	private static String escapeHtml(String text)
		{
		if (text == null)
			return(null);
		return(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&#39;"));
		}

	/**
	 * Writes one dropdown listing every field, with a blank option before each new group. level
	 * starts at -1, so the list opens with a blank option, giving three blanks for groups 1, 2 and
	 * 3. The option whose label equals selValue is selected; a null selValue selects none, so the
	 * first blank shows.
	 */
	void fieldSelect(ServletOutputStream s, String selName, String selValue) throws IOException
		{
		int level = -1;

		s.println("<select name=\"" + selName + "\">");
		for (int i = 0; i < fields.length; i++)
			{
			if (fields[i].getGroupId() != level)
				{
				level = fields[i].getGroupId();
				s.println("<option>");
				}
			s.print("<option ");
			if (fields[i].getName().equals(selValue))
				s.print(" selected ");
			s.println("value=\"" + fields[i].getName() + "\">" + fields[i].getName());
			}
		s.println("</select>");
		}

	/**
	 * Returns the distinct engine values in order. On any error the stack trace is printed and the
	 * names read so far are returned. Closing the statement also closes its result set.
	 */
	ArrayList<String> getNodes()
		{
		ArrayList<String> list = new ArrayList<String>();
		ResultSet rs = null;
		try
			{
			rs = executeQuery("select distinct engine from queries order by engine");
			while (rs.next())
				{
				list.add(rs.getString(1));
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		finally
			{
			try
				{
				if (rs != null)
					rs.getStatement().close();
				}
			catch (SQLException ex)
				{
				}
			}
		return(list);
		}
	
	/**
	 * Five retries after the first attempt.
	 */
	ResultSet executeQuery(String q) throws SQLException
		{
		return(executeQuery(q, 5));
		}
	
	/**
	 * The Statement is not closed here: the caller owns it and closes it through getStatement() on
	 * the returned result set.
	 */
	ResultSet executeQuery(String q, int retries) throws SQLException
		{
		Statement stmt = null;

		while (true)
			{
			try
				{
				if (dbCon == null)
					dbCon = getDbConnection();
				stmt = dbCon.createStatement();
				return(stmt.executeQuery(q));
				}
			catch (SQLException ex)
				{
				// A shared connection that no longer answers is closed and replaced before the retry
				// count is checked; a live one is kept, so the results other sessions page through
				// stay open. With retries = 5 that makes up to 6 attempts, and the last exception is
				// rethrown.
				if (dbCon == null || !dbCon.isValid(5))
					{
					try
						{
						if (dbCon != null)
							dbCon.close();
						}
					catch (SQLException closeEx)
						{
						}
					dbCon = getDbConnection();
					}
				if (retries-- <= 0)
					throw(ex);
				}
			}
		}

	/**
	 * Opens a new connection to dbPath; the caller stores it in dbCon.
	 */
	Connection getDbConnection() throws SQLException
		{
		getConnectionCount++;
		Connection con = DriverManager.getConnection("jdbc:mysql:" + dbPath, "SQLStats", "DB_PASSWORD");
		return(con);
		}

	// Escapes text for use inside a single-quoted SQL string literal
	static String quoteSql(String text)
		{
		if (text == null)
			return(null);
		// Backslashes are doubled as well as quotes because MySQL treats a backslash in a string
		// literal as an escape; e.g. it's a\b becomes it''s a\\b.
		return(text.replace("\\", "\\\\").replace("'", "''"));
		}

	/**
	 * Returns the first successful parse among dateInputFormats, or null if none matches. Year,
	 * month and day are each taken from today when the pattern lacks that letter. A null s makes
	 * every parse throw, so null input also gives null. Example: "14:30" fails every earlier
	 * pattern and matches H:mm; its 1970-01-01 date then gets today's year, day and month.
	 */
	Date parseDate(String s)
		{
		for (int i = 0; i < dateInputFormats.length; i++)
			{
			try
				{
				Date d = dateInputFormats[i].parse(s);
				String pat = dateInputFormats[i].toPattern();
				System.out.println("Date matched pattern: " + pat);
				Calendar inCal = Calendar.getInstance();
				Calendar nowCal = Calendar.getInstance();
				inCal.setTime(d);
				nowCal.setTime(new Date());
				if (pat.indexOf("yy") == -1)
					inCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
				if (pat.indexOf("d") == -1)
					inCal.set(Calendar.DAY_OF_MONTH, nowCal.get(Calendar.DAY_OF_MONTH));
				if (pat.indexOf("M") == -1)
					inCal.set(Calendar.MONTH, nowCal.get(Calendar.MONTH));
				System.out.println("Date value: " + inCal.getTime());
				return(inCal.getTime());
				}
			catch (Exception ex)
				{
				}
			}
		return(null);
		}

	/**
	 * Holds one submitted search: the parsed inputs, the SQL built from them and, once run, the
	 * open result set with its row and page counts. It is an inner class because it uses the
	 * servlet's getNodes, parseDate, fieldsMap and executeQuery.
	 */
	class Query
		{
		String node = null;
		Date t1 = null;
		Date t2 = null;
		Field[] displayFields = null;
		Field[] sortFields = null;
		String includeLogic = null;
		Field[] includeFields = null;
		String[] includeText = null;
		String excludeLogic = null;
		Field[] excludeFields = null;
		String[] excludeText = null;
		String t1Str = null;
		String t2Str = null;
		ResultSet result = null;
		/**
		 * totalCount and pageCount are only set once getResultSet has run.
		 */
		int totalCount;
		int pageNo = -1;
		/**
		 * Replaced by a numeric "pagesize" parameter when one is sent; it drives pageCount, while
		 * showQueryResults writes RESULT_PAGE_SIZE rows per page.
		 */
		int pageSize = RESULT_PAGE_SIZE;
		int pageCount;

		/**
		 * Accepts the submitted engine only if it is one of the names getNodes reads from the
		 * table. Anything else, including a missing parameter, becomes null and adds no engine
		 * condition.
		 */
		private String getNode(HttpServletRequest request)
			{
			String node = request.getParameter("node");
			if (!getNodes().contains(node))
				return(null);
			return(node);
			}
		
		/**
		 * Reads every form parameter. Submitted field names are mapped through fieldsMap and
		 * unknown or blank names are dropped, so each Field array holds only known fields and is
		 * never null, though it may be empty. The text arrays are then cut to match their field
		 * arrays.
		 */
		public Query(HttpServletRequest request, HttpServletResponse response)
			{
			node = getNode(request);
			t1Str = request.getParameter("t1");
			t2Str = request.getParameter("t2");
			String pageSizeStr = request.getParameter("pagesize");
			includeText = request.getParameterValues("include-text");
			includeLogic = request.getParameter("include-logic");
			excludeText = request.getParameterValues("exclude-text");
			excludeLogic = request.getParameter("exclude-logic");
			Cookies cookies = new Cookies(request);
			t1 = parseDate(t1Str);
			t2 = parseDate(t2Str);
			try
				{
				pageSize = Integer.parseInt(pageSizeStr);
				}
			catch (Exception ex)
				{
				}

			ArrayList list = new ArrayList();
			// This local String[] named fields hides the servlet's static Field[] of the same name
			// for the rest of the constructor.
			String[] fields = request.getParameterValues("fields");
			if (fields != null)
				{
				Field f;
				StringBuffer fv = new StringBuffer();
				fv.append("|");
				for (int i = 0; i < fields.length; i++)
					{
					if ((f = fieldsMap.get(fields[i])) != null)
						{
						list.add(f);
						fv.append(f.getName());
						fv.append("|");
						}
					}
				// The chosen display fields are stored as "|Name|Name|" (URL-encoded: names hold
				// spaces, which a cookie value cannot) so the next form without a
				// "fields" value can restore them. Max age Integer.MAX_VALUE keeps the cookie
				// indefinitely.
				Cookie cookie = new Cookie("display_fields", URLEncoder.encode(fv.toString(), StandardCharsets.UTF_8));
				cookie.setMaxAge(Integer.MAX_VALUE);
				response.addCookie(cookie);
				}
			else
				{
				Field f;
				Cookie cookie = cookies.getCookie("display_fields");
				if (cookie != null)
					{
					StringTokenizer tok = new StringTokenizer(URLDecoder.decode(cookie.getValue(), StandardCharsets.UTF_8), "|");
					while (tok.hasMoreTokens())
						{
						f = fieldsMap.get(tok.nextToken());
						if (f != null)
							list.add(f);
						}
					}
				}
			this.displayFields = (Field[])list.toArray(new Field[list.size()]);
			list.clear();
			
			fields = request.getParameterValues("sort");
			if (fields != null)
				{
				Field f;
				for (int i = 0; i < fields.length; i++)
					{
					if ((f = fieldsMap.get(fields[i])) != null)
						{
						list.add(f);
						}
					}
				}
			this.sortFields = (Field[])list.toArray(new Field[list.size()]);
			list.clear();
			
			fields = request.getParameterValues("include-field");
			if (fields != null)
				{
				Field f;
				for (int i = 0; i < fields.length; i++)
					{
					if ((f = fieldsMap.get(fields[i])) != null)
						{
						list.add(f);
						}
					}
				}
			this.includeFields = (Field[])list.toArray(new Field[list.size()]);
			list.clear();
			if (includeText != null)
				{
				// A text is kept only when the field submitted at the same index is known, which
				// keeps includeText aligned with includeFields. Example: include-field ["",
				// "Engine"] with include-text ["", "db1"] gives includeFields [Engine] and
				// includeText ["db1"].
				for (int i = 0; i < includeText.length; i++)
					{
					if (fields != null && i < fields.length && fieldsMap.get(fields[i]) != null)
						list.add(includeText[i]);
					}
				}
			this.includeText = (String[])list.toArray(new String[list.size()]);
			list.clear();
				
			fields = request.getParameterValues("exclude-field");
			if (fields != null)
				{
				Field f;
				for (int i = 0; i < fields.length; i++)
					{
					if ((f = fieldsMap.get(fields[i])) != null)
						{
						list.add(f);
						}
					}
				}
			this.excludeFields = (Field[])list.toArray(new Field[list.size()]);
			list.clear();
			
			if (excludeText != null)
				{
				for (int i = 0; i < excludeText.length; i++)
					{
					// Here fields still holds the exclude-field values read above, so excludeText
					// lines up with excludeFields in the same way.
					if (fields != null && i < fields.length && fieldsMap.get(fields[i]) != null)
						list.add(excludeText[i]);
					}
				}
			this.excludeText = (String[])list.toArray(new String[list.size()]);
			}

		/**
		 * Any pageNo of 0 or more gives the same capped select; the page is chosen later by
		 * placing the cursor, not in SQL.
		 */
		public String getSql(int pageNo)
			{
			return(getSql("select *", pageNo));
			}
		
		/**
		 * Passes -1 so the count has no limit clause.
		 */
		public String getCountSql()
			{
			return(getSql("select count(*)", -1));
			}
		
		/**
		 * Builds tok plus " from queries", an optional where clause whose parts are joined by and,
		 * an optional order by and an optional limit. E.g. engine db1 with sort on Count gives:
		 * select * from queries where (engine = 'db1') order by sqlQueryCount limit 0,1000.
		 */
		private String getSql(String tok, int pageNo)
			{
			StringBuffer where = new StringBuffer();
			StringBuffer sort = new StringBuffer();
			StringBuffer limit = new StringBuffer();
			StringBuffer sql = new StringBuffer();

			// node is either null or one of the engine names read by getNodes, and is inserted as
			// it is.
			if (node != null && !node.equals(""))
				{
				where.append(" (engine = '");
				where.append(node);
				where.append("')");
				}
			
			// Times are compared as epoch milliseconds, the same unit DateField reads back with
			// getLong.
			if (t1 != null)
				{
				if (where.length() > 0)
					where.append(" and ");
				where.append(" (queryTime >= " + t1.getTime() + ")");
				}
			
			if (t2 != null)
				{
				if (where.length() > 0)
					where.append(" and ");
				where.append(" (queryTime <= " + t2.getTime() + ")");
				}
			
			// mark holds the length before the group, so the whole group can be removed when every
			// paired text is empty or missing; otherwise an empty "()" would be left. Conditions
			// are joined by and only when includeLogic is "and"; any other value gives or. The
			// joiners need no spaces because each condition starts with a parenthesis.
			if (includeFields.length > 0)
				{
				int mark = where.length();
				if (where.length() > 0)
					where.append(" and ");
				where.append("(");
				int start = where.length();
				int i = 0;
				for (i = 0; i < includeFields.length; i++)
					{
					if (i < includeText.length && !"".equals(includeText[i]))
						{
						if (where.length() > start)
							where.append("and".equals(this.includeLogic) ? "and" : "or");
						where.append("(");
						where.append(includeFields[i].getTableColumnName());
						where.append(" REGEXP '");
						where.append(quoteSql(includeText[i]));
						where.append("')");
						}
					}
				if (where.length() > start)
					where.append(")");
				else
					where.setLength(mark);
				}
				
			// Same scheme as the include group, wrapped in not (...): with excludeLogic "or" a row
			// is dropped when any pattern matches, with "and" only when all of them match.
			if (excludeFields.length > 0)
				{
				int mark = where.length();
				if (where.length() > 0)
					where.append(" and ");
				where.append(" not ");
				where.append("(");
				int start = where.length();
				int i = 0;
				for (i = 0; i < excludeFields.length; i++)
					{
					if (i < excludeText.length && !"".equals(excludeText[i]))
						{
						if (where.length() > start)
							where.append("and".equals(this.excludeLogic) ? "and" : "or");
						where.append("(");
						where.append(excludeFields[i].getTableColumnName());
						where.append(" REGEXP '");
						where.append(quoteSql(excludeText[i]));
						where.append("')");
						}
					}
				if (where.length() > start)
					where.append(")");
				else
					where.setLength(mark);
				}
				
			// Columns are listed in the order the sort dropdowns were submitted, each ascending.
			if (sortFields.length > 0)
				{
				sort.append("order by ");
				int i = 0;
				for (i = 0; i < sortFields.length; i++)
					{
					if (i > 0)
						sort.append(", ");
					sort.append(sortFields[i].getTableColumnName());
					}
				}
			
			// getCountSql passes -1 and so gets no limit.
			if (pageNo >= 0)
				{
				limit.append("limit 0," + MAX_RESULT_SIZE);
				}
			
			sql.append(tok);
			sql.append(" from queries ");
			if (where.length() > 0)
				{
				sql.append(" where ");
				sql.append(where);
				sql.append(' ');
				}
			sql.append(sort);
			sql.append(' ');
			sql.append(limit);
			return(sql.toString());
			}

		/**
		 * Runs the query once and caches it. last() moves to the final row, so getRow() gives the
		 * row count (0 when empty). The page count rounds up: 250 rows with pageSize 100 give 2
		 * full pages plus 1, so 3. The cursor is left on the last row, and showQueryResults moves
		 * it with absolute().
		 */
		public ResultSet getResultSet() throws Exception
			{
			if (result == null)
				{
				result = executeQuery(getSql(0));
				result.last();
				totalCount = result.getRow();
				pageCount = totalCount / pageSize;
				if (totalCount % pageSize > 0)
					pageCount++;
				}
			return(result);
			}
		
		}

	/**
	 * Indexes the request's cookies by name. getCookies returns null when there are none, which
	 * leaves the map empty; a repeated name keeps the later cookie.
	 */
	class Cookies
		{
		HashMap<String, Cookie> cookies = new HashMap<String, Cookie>();
		
		public Cookie getCookie(String name)
			{
			return(cookies.get(name));
			}
		
		public Cookies(HttpServletRequest request)
			{
			Cookie[] co = request.getCookies();
			if (co != null)
				{
				for (int i = 0; i < co.length; i++)
					{
					cookies.put(co[i].getName(), co[i]);
					}
				}
			}
		}

	/**
	 * Base for a selectable column. name is the form label, option value and fieldsMap key;
	 * tableColumnName is used both in SQL and when reading the result set.
	 */
	static abstract class Field
		{
		String name;
		String tableColumnName;
		int groupId;
		
		public Field(String name, String tableColumnName, int groupId)
			{
			this.name = name;
			this.tableColumnName = tableColumnName;
			this.groupId = groupId;
			}
		
		/**
		 * Formats this field's column of the current row for the results table.
		 */
		public abstract String getValue(ResultSet rs) throws SQLException;
		public String getTableColumnName()
			{
			return(tableColumnName);
			}
		public String getName()
			{
			return(name);
			}
		public int getGroupId()
			{
			return(groupId);
			}
		}

	static class StringField extends Field
		{
		public StringField(String name, String tableColumnName, int groupId)
			{
			super(name, tableColumnName, groupId);
			}
		
		public String getValue(ResultSet rs) throws SQLException
			{
			return(rs.getString(tableColumnName));
			}
		}

	static class IntField extends Field
		{
		public IntField(String name, String tableColumnName, int groupId)
			{
			super(name, tableColumnName, groupId);
			}
		
		/**
		 * Reads the column as text, the same way as StringField does.
		 */
		public String getValue(ResultSet rs) throws SQLException
			{
			return(rs.getString(tableColumnName));
			}
		}

	static class DateField extends Field
		{
		SimpleDateFormat dateFormat;
		
		public DateField(String name, String tableColumnName, int groupId, SimpleDateFormat dateFormat)
			{
			super(name, tableColumnName, groupId);
			this.dateFormat = dateFormat;
			}
		
		/**
		 * The column holds epoch milliseconds. 0, which getLong also returns for SQL NULL, prints
		 * as Unknown; any other value is formatted with dateFormat.
		 */
		public String getValue(ResultSet rs) throws SQLException
			{
			long date = rs.getLong(tableColumnName);
			return(date == 0 ? "Unknown" : dateFormat.format(new Date(date)));
			}
		}

	static class OneLineStackTraceField extends Field
		{
		public OneLineStackTraceField(String name, String tableColumnName, int groupId)
			{
			super(name, tableColumnName, groupId);
			}
		
		/**
		 * Keeps the text before the first carriage return, i.e. the first line of a trace with
		 * \r\n line ends; text with only \n line ends is returned whole.
		 */
		public String getValue(ResultSet rs) throws SQLException
			{
			String stackTrace = rs.getString(tableColumnName);
			int t = stackTrace.indexOf("\r");
			if (t != -1)
				stackTrace = stackTrace.substring(0, t);
			return(stackTrace);
			}
		}

	}
