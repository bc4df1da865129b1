/*
 * Runs the two servlets in-process against sample MySQL databases, with no servlet container.
 * loadSchema runs once before the tests: it executes the whole SQL script through one root
 * connection, skips every test when no server answers, and then creates and initializes both
 * servlets, which all tests share. send builds a request, session and response from dynamic
 * proxies, calls the servlet's doGet or doPost by reflection and returns the written page as text.
 * Tests that pass the same session map and cookie list to several send calls see what the servlet
 * stored or set in the earlier call.
 */
package gov.velvetro.controls.webapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;

import gov.velvetro.controls.webapps.enginestats.EngineStatsMainServlet;
import gov.velvetro.controls.webapps.sqlstats.SqlStatsMainServlet;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two servlets that read MySQL, EngineStatsMainServlet (database enginestats) and SqlStatsMainServlet (SQLStats),
 * on the databases and accounts of webapps-mysql.sql, which the test loads into this machine's MariaDB
 * (127.0.0.1:3306, root) first. Each servlet's doGet/doPost answers its form and the form's query from the sample
 * rows; the requests are plain stand-ins holding the form's parameters, a session and the browser's cookies.
 */
public class WebappsMySqlTest {

	private static EngineStatsMainServlet engineStats;
	private static SqlStatsMainServlet sqlStats;

	@BeforeClass
	public static void loadSchema() throws Exception {
		String sql = new String(Files.readAllBytes(Paths.get(
				"src/main/resources/gov/velvetro/controls/webapps/webapps-mysql.sql")), StandardCharsets.UTF_8);
		// allowMultiQueries lets the single execute below run a script of many statements;
		// useSSL=false keeps the local connection plain.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true&useSSL=false", "root", "")) {
			c.createStatement().execute(sql);
		} catch (SQLException e) {
			// A failed assumption in a @BeforeClass method marks the class's tests as skipped, not
			// failed.
			assumeNoException("no MariaDB at 127.0.0.1:3306", e);
		}
		// No init parameters: the servlets take their default DbPath, //localhost/<database>.
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(ServletConfig.class.getClassLoader(),
				new Class<?>[] { ServletConfig.class }, (p, m, a) -> null);
		// Both servlets get the same config proxy, which answers null to every call.
		engineStats = new EngineStatsMainServlet();
		engineStats.init(config);
		sqlStats = new SqlStatsMainServlet();
		sqlStats.init(config);
	}

	/**
	 * Sends a GET (query string) or POST (form) of the parameters to the servlet in the session given, with the
	 * cookies of the jar, which also takes the cookies the servlet sets; answers the page.
	 */
	private static String send(HttpServlet servlet, boolean post, String params, Map<String, Object> session, List<Cookie> jar)
			throws Exception {
		// A name keeps all its values in order, so repeated fields come back whole from
		// getParameterValues while getParameter gives the first.
		Map<String, List<String>> values = new HashMap<>();
		// "include-field=&include-text=" adds an empty string to each list, keeping later rows at
		// the same index; an empty params string adds the key "" with value "".
		for (String pair : params.split("&"))
			values.computeIfAbsent(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
					.add(pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8) : "");
		// The session reads and writes the caller's map, so its attributes outlive this call when
		// the same map is passed again.
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? session.get(a[0])
						: m.getName().equals("setAttribute") ? session.put((String) a[0], a[1]) : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getParameter": return values.containsKey(a[0]) ? values.get(a[0]).get(0) : null;
					case "getParameterValues": return values.containsKey(a[0]) ? values.get(a[0]).toArray(new String[0]) : null;
					// Only a GET shows the parameters as a query string.
					case "getQueryString": return post ? null : params;
					case "getSession": return httpSession;
					// With no cookies the request answers null, as the servlet API does, not an
					// empty array.
					case "getCookies": return jar.isEmpty() ? null : jar.toArray(new Cookie[0]);
					default: return null;
					}
				});
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(int b) {
				page.write(b);
			}
		};
		// Cookies the servlet adds go into the jar, so a later send with the same jar presents
		// them.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> m.getName().equals("getOutputStream") ? out : m.getName().equals("addCookie") ? jar.add((Cookie) a[0]) : null);
		// getMethod finds only public methods, so this works only where the servlet declares doGet
		// or doPost public.
		if (post)
			servlet.getClass().getMethod("doPost", HttpServletRequest.class, HttpServletResponse.class).invoke(servlet, request, response);
		else
			servlet.getClass().getMethod("doGet", HttpServletRequest.class, HttpServletResponse.class).invoke(servlet, request, response);
		return page.toString("UTF-8");
	}

	@Test
	public void engineStatsListsTheJobsOfAnEngineInATimeRange() throws Exception {
		Map<String, Object> session = new HashMap<>();
		List<Cookie> jar = new ArrayList<>();
		// An empty GET answers the form, whose node list comes from the sample rows.
		String form = send(engineStats, false, "", session, jar);
		assertTrue(form, form.contains("<option  value=\"DAE01\">DAE01") && form.contains("<option  value=\"DAE02\">DAE02"));

		String r = send(engineStats, true, "node=DAE01&t1=12/1/26&t2=12/2/26&fields=Engine&fields=Login+Name&fields=Item"
				+ "&fields=Event&sort=Job+Start+Time&include-logic=or&exclude-logic=or&action=Query", session, jar);
		assertTrue(r, r.contains("2 records found"));
		// The sort by job start time puts the Z:OACT01 row before the M:OUTTMP row.
		assertTrue(r, r.indexOf("<td>Z:OACT01</td>") > 0 && r.indexOf("<td>Z:OACT01</td>") < r.indexOf("<td>M:OUTTMP</td>"));
		assertFalse(r, r.contains("T:IBEAM"));

		// The query stays in the session: a GET pages through it.
		String page = send(engineStats, false, "i=0", session, jar);
		// This GET carries no query, so these rows can only come from what the POST left in the
		// shared session.
		assertTrue(page, page.contains("<td>jdev</td>") && page.contains("<td>M:OUTTMP</td>"));
	}

	@Test
	public void sqlStatsShowsEachQueryTheFiltersLeave() throws Exception {
		// accdb|srdb matches either name in the statement; rows of login kdev are then excluded.
		String r = send(sqlStats, true, "fields=Login+Name&fields=Engine&fields=SQL+Statement&fields=1+Line+Stack+Trace"
				+ "&include-logic=or&include-field=SQL+Statement&include-text=accdb|srdb"
				+ "&exclude-logic=or&exclude-field=Login+Name&exclude-text=kdev&action=Query", new HashMap<>(), new ArrayList<>());
		assertTrue(r, r.contains("1 records found"));
		// The statement's quotes are HTML-escaped in the page, hence &#39;.
		assertTrue(r, r.contains("<td>select di from accdb.device where name = &#39;Z:OACT01&#39;</td>"));
		assertTrue(r, r.contains("<td>java.lang.Exception: SQL statistics</td>"));
		assertFalse(r, r.contains("srdb.save_header"));
	}

	/**
	 * The filled-in include row is the second; its field and text pair up by their position in the
	 * parameter lists.
	 */
	@Test
	public void sqlStatsFiltersOnAFieldChosenInTheSecondRow() throws Exception {
		String r = send(sqlStats, true, "fields=Login+Name&fields=Engine&include-logic=or&include-field=&include-text="
				+ "&include-field=Login+Name&include-text=kdev&action=Query", new HashMap<>(), new ArrayList<>());
		assertTrue(r, r.contains("1 records found") && r.contains("<td>kdev</td>"));
		assertFalse(r, r.contains("<td>jdev</td>"));
	}

	@Test
	public void theFormOfANewSessionShowsTheFieldsChosenBefore() throws Exception {
		List<Cookie> jar = new ArrayList<>();
		// A fresh session chooses two fields; the servlet keeps the choice in exactly one cookie.
		send(sqlStats, true, "fields=Engine&fields=Daq+User+Name&action=Query", new HashMap<>(), jar);
		assertEquals(1, jar.size());
		// A cookie value holds no spaces (RFC 6265 cookie-octets; Tomcat refuses others with a 500).
		assertTrue(jar.get(0).getValue(), jar.get(0).getValue().matches("[\\x21\\x23-\\x2B\\x2D-\\x3A\\x3C-\\x5B\\x5D-\\x7E]*"));
		// A new empty session with the same jar: the chosen fields can only come from the cookie.
		String form = send(sqlStats, false, "", new HashMap<>(), jar);
		assertTrue(form, form.contains("<option  selected value=\"Engine\">") && form.contains("<option  selected value=\"Daq User Name\">"));
	}
}
