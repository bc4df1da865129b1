package gov.velvetro.controls.webapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts WebappsServer (embedded Tomcat, WEB-INF/web.xml of 001_velvetro/src/main/webapp) in a
 * child JVM on the built class path (target/classes and target/classpath.txt, as ./run does) and
 * sends requests to servlets of the build; each answer comes from the servlet's own request
 * handling. The Elog, Elog client, EnclosureStatus, codewatch2 and autotune applications run in
 * contexts of their own (/<app>, webapp/<app>/WEB-INF/web.xml). The autotunedb, ParameterPage, jpp
 * servlets and those applications read the PostgreSQL database "webapps" of this machine, which
 * the test fills from webapps.sql. Skipped when the class path has no servlet container.
 */
public class WebappsServerTest {

	private static Process server;
	private static int port;
	private static String classPath;

	@BeforeClass
	public static void startServer() throws Exception {
		File classpath = new File("target/classpath.txt");
		assumeTrue("target/classpath.txt is written by the build", classpath.exists());
		String cp = new String(Files.readAllBytes(classpath.toPath()), StandardCharsets.UTF_8).trim();
		assumeTrue("a servlet container (tomcat-embed-core) is on the run-time class path", cp.contains("tomcat-embed-core"));
		classPath = cp;

		loadAutotuneSchema();

		ProcessBuilder pb = new ProcessBuilder("java", "-DPostgreSQLServer.database.adbs=webapps", "-DPostgreSQLServer.database.elog=webapps",
				"-cp", "target/classes" + File.pathSeparator + cp, WebappsServer.class.getName(), "0");
		pb.redirectErrorStream(true);
		server = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		long end = System.currentTimeMillis() + 60000;
		String line;
		while ((line = out.readLine()) != null && System.currentTimeMillis() < end) {
			if (line.startsWith("webapps listening on port ")) {
				port = Integer.parseInt(line.substring("webapps listening on port ".length(), line.indexOf(',')));
				break;
			}
		}
		assertTrue("server started", port > 0);
		// Keep reading the server's output so it never blocks on a full pipe.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) { }
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			if (!server.waitFor(10, TimeUnit.SECONDS))
				server.destroyForcibly();
		}
	}

	/** Creates the database "webapps" if needed and runs webapps.sql in it. */
	private static void loadAutotuneSchema() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/postgres", "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT 1 FROM pg_database WHERE datname = 'webapps'");
			if (!rs.next())
				c.createStatement().execute("CREATE DATABASE webapps TEMPLATE template0");
		}
		String sql = new String(Files.readAllBytes(Paths.get(
				"001_velvetro/src/main/resources/gov/velvetro/controls/webapps/webapps.sql")), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			c.createStatement().execute(sql);
		}
	}

	private static String[] get(String path) throws IOException {
		return request(path, null);
	}

	/** GET, or POST of the body when it is not null (a form, or XML for the XML-RPC servlets). */
	private static String[] request(String path, String post) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setReadTimeout(30000);
		if (post != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", post.startsWith("<") ? "text/xml" : "application/x-www-form-urlencoded");
			c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				body.write(buf, 0, n);
			in.close();
		}
		return new String[] { Integer.toString(status), body.toString("UTF-8") };
	}

	@Test
	public void elogAuthenticationAnswersForASessionWithoutUser() throws Exception {
		String[] r = get("/Elog/isAuthenticated");
		assertEquals("200", r[0]);
		assertEquals("{\"isAuthenticated\" : false}", r[1]);
	}

	@Test
	public void errorDescriptionLooksUpAnAcnetErrorByName() throws Exception {
		String[] r = get("/ErrorDescription/ErrDescriptionServlet?short=ACNET_PEND&xml");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<errCode>0x101</errCode>"));
		assertTrue(r[1], r[1].contains("<text>ACNET_PEND</text>"));
	}

	@Test
	public void getDaqStatusListsTheCache() throws Exception {
		String[] r = get("/status");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<cache") && r[1].contains("http://www-bd.velvetro.gov/2011/daqdata"));
	}

	@Test
	public void getDaqRejectsAnInvalidRequestString() throws Exception {
		String[] r = get("/get/!!bad");
		assertEquals("400", r[0]);
		assertTrue(r[1], r[1].contains("Request string is not valid"));
	}

	@Test
	public void controlsManagerDoesNothingWithoutAction() throws Exception {
		String[] r = get("/controlsmanager/ControlsManager");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("Not going to do anything"));
	}

	@Test
	public void telescopeListsTheNodesOfItsNodeList() throws Exception {
		String[] r = get("/telescope/JavascopeServlet");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<node name=\"local\"/>"));
	}

	@Test
	public void dumpServletDescribesItsRequest() throws Exception {
		String[] r = get("/db_sqlapi/DumpServlet?probe=1");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("DumpServlet") && r[1].contains("probe"));
	}

	@Test
	public void autotuneControlFileIndexComesFromPostgreSQL() throws Exception {
		String[] r = get("/autotunedb/ControlFileIndexServlet?beam=P1");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<name>P1</name><display-name>MiniBooNE</display-name>"));
		assertTrue(r[1], r[1].contains("<state state-id='3'><name>Beam OK</name><class>ok</class></state>"));
		assertTrue(r[1], r[1].contains("<id>1</id><name>p1_nominal</name>"));
		assertTrue(r[1], r[1].contains("<caution>test file</caution>"));
	}

	@Test
	public void parameterPageCatalogListsThePagesByLetter() throws Exception {
		String[] r = get("/ParameterPage/Catalog");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<B><B1 /><B2 /></B>"));
	}

	@Test
	public void jppErrorServletWritesTheErrorTextSegments() throws Exception {
		String[] r = get("/jpp/ErrorServlet?facility=1&code=-6");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("ACNET_REQTMO: request timed out"));
	}

	@Test
	public void autotunePreloginAnswersTheBeamParameters() throws Exception {
		String[] r = request("/autotune/UnprotectedServlet", "<?xml version=\"1.0\"?><methodCall><methodName>prelogin</methodName>"
				+ "<params><param><value><struct></struct></value></param></params></methodCall>");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<name>autotune.beamName</name><value>P1</value>"));
		assertTrue(r[1], r[1].contains("<name>autotune.titleString</name><value>P1 Autotune</value>"));
		assertTrue(r[1], r[1].contains("<name>autotune.histSaveTime</name><value><int>86400</int></value>"));
	}

	@Test
	public void xmlRpcServletAnswersUpTime() throws Exception {
		String[] r = request("/xmlrpc/Accelerator", "<?xml version=\"1.0\"?><methodCall><methodName>upTime</methodName><params></params></methodCall>");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<methodResponse><params><param><value><int>"));
	}

	@Test
	public void elogListsTheCategories() throws Exception {
		String[] r = get("/Elog/getCategories?format=XML");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<categoryName>Cryo</categoryName>") && r[1].indexOf("Cryo") < r[1].indexOf("Operations"));
	}

	@Test
	public void elogClientApiListsAllCategories() throws Exception {
		String[] r = get("/ElogClient/api/get/categories/all");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("[{\"id\":") && r[1].contains("\"name\":\"Operations\",\"description\":\"Shift operations\""));
	}

	@Test
	public void enclosureStatusAnswersTheCurrentEntryOfEachEnclosure() throws Exception {
		String[] r = get("/EnclosureStatus/getCurrentEntries");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("\"enclosure\":{\"id\":1,\"name\":\"Linac\"") && !r[1].contains("Controlled Access"));
	}

	@Test
	public void codewatchSetsTheBuildCoordinators() throws Exception {
		String[] r = request("/codewatch2/coor", "coor=JDEV");
		assertEquals("200", r[0]);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT name FROM postgres.codewatch2_coord_test");
			assertTrue(rs.next());
			assertEquals("JDEV", rs.getString(1));
		}
	}

	@Test
	public void elogEntriesPageShowsTheEntries() throws Exception {
		assumeTrue("a JSP engine (tomcat-embed-jasper) is on the run-time class path", classPath.contains("tomcat-embed-jasper"));
		String[] r = get("/Elog/entries");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<title>Elog Entries</title>") && r[1].contains("<span class=\"subject\">Compressor trip</span>")
				&& r[1].contains("<option title=\"Cryo log\" value=\"Cryogenics\">Cryogenics</option>"));
	}

	@Test
	public void codewatchMainPageShowsDevelopersAndBuilds() throws Exception {
		assumeTrue("a JSP engine (tomcat-embed-jasper) is on the run-time class path", classPath.contains("tomcat-embed-jasper"));
		String[] r = get("/codewatch2/main");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<h1>codewatch</h1>") && r[1].contains("<td>Jane Developer</td>")
				&& r[1].contains("<a href=\"logfile?tag=PR-1\">log</a>"));
	}

	@Test
	public void autotuneServletsWithoutBeamRedirect() throws Exception {
		String[] r = get("/autotunedb/LogIndexServlet");
		assertEquals("302", r[0]);
	}
}
