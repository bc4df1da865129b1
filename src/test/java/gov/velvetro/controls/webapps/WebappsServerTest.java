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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts WebappsServer (embedded Tomcat, WEB-INF/web.xml of src/main/webapp) in a
 * child JVM on the built class path (target/classes and target/classpath.txt, as ./run does) and
 * sends requests to servlets of the build; each answer comes from the servlet's own request
 * handling. The Elog, Elog client, EnclosureStatus, codewatch2, autotune and appix2 applications run in
 * contexts of their own (/<app>, webapp/<app>/WEB-INF/web.xml). The autotunedb, ParameterPage, jpp,
 * BossOSchedule, MIData, appix2, rbac, monitor and ErrorHistory servlets and those applications read the PostgreSQL database
 * "webapps" of this machine, which the test fills from webapps.sql. Skipped when the class path has no servlet container.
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
				"-DWebappsServer.password.jdev=test-password",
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
				"src/main/resources/gov/velvetro/controls/webapps/webapps.sql")), StandardCharsets.UTF_8);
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

	/** SCLClientManager takes the client's callback URL (its login in postgres.autotune2_login). */
	@Test
	public void autotuneLoginAddsTheClient() throws Exception {
		String[] r = request("/autotune/UnprotectedServlet", "<?xml version=\"1.0\"?><methodCall><methodName>login</methodName>"
				+ "<params><param><value><struct><member><name>url</name><value>http://127.0.0.1:9/</value></member>"
				+ "<member><name>hostName</name><value>localhost</value></member></struct></value></param></params></methodCall>");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<value><struct></struct></value>"));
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
	public void elogSearchSortsAnUnknownFieldByCreationDate() throws Exception {
		String[] r = get("/Elog/getEntries?format=XML&sortingField=Subject&sortingDirection=ASC");
		assertEquals(r[1], "200", r[0]);
		int first = r[1].indexOf("<entryID>1</entryID>");
		assertTrue(r[1], first > 0 && first < r[1].indexOf("<entryID>3</entryID>"));
	}

	@Test
	public void elogClientApiListsAllCategories() throws Exception {
		String[] r = get("/ElogClient/api/get/categories/all");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("[{\"id\":") && r[1].contains("\"name\":\"Operations\",\"description\":\"Shift operations\""));
	}

	@Test
	public void elogClientSearchesByTheShortCategoryIdAlias() throws Exception {
		String[] r = get("/ElogClient/api/search/entries?cid=1");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("[{\"id\":3,") && r[1].contains("{\"id\":1,\"logs\""));
	}

	/** The cc list is optional; without a logged-in user the answer is 403, not a server error. */
	@Test
	public void elogEmailEntryWithoutCcsAsksForAUser() throws Exception {
		assertEquals("403", request("/Elog/emailEntry", "entryID=1&tos=jdev@localhost&text=Shift")[0]);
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

	/** The sign-in stand-in: /authenticate signs jdev in from BASIC credentials, and jdev's entry is listed. */
	@Test
	public void elogAddsAnEntryOfTheSignedInUser() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/Elog/authenticate").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdev:test-password".getBytes(StandardCharsets.UTF_8)));
		c.setRequestProperty("Referer", "http://127.0.0.1:" + port + "/Elog/entries");
		assertEquals(302, c.getResponseCode());
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0], text = "Entry of jdev " + System.nanoTime();
		c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/Elog/addEntry").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		String part = "--B\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
		c.getOutputStream().write((String.format(part, "logIDs", 2) + String.format(part, "categoryIDs", 2) + String.format(part, "text", text) + "--B--\r\n").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		int id = Integer.parseInt(new Scanner(c.getInputStream(), "UTF-8").findWithinHorizon("<entryID>(\\d+)", 0).substring(9));
		try {
			assertTrue(get("/Elog/entries")[1].contains(text));
		} finally {
			try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
				for (String table : new String[] { "entries_logs", "entries_categories", "entries_users", "entries" }) {
					PreparedStatement delete = db.prepareStatement("DELETE FROM elog." + table + " WHERE entry_id = ?");
					delete.setInt(1, id);
					delete.executeUpdate();
				}
			}
		}
	}

	/** An admin below super admin may not edit a super admin's record; left without an admin level it used to drop to 0. */
	@Test
	public void elogEditUserKeepsASuperAdminFromALowerAdmin() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/Elog/authenticate").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("jdev:test-password".getBytes(StandardCharsets.UTF_8)));
		c.setRequestProperty("Referer", "http://127.0.0.1:" + port + "/Elog/entries");
		assertEquals(302, c.getResponseCode());
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			db.createStatement().execute("INSERT INTO elog.users (user_id, user_name, last_name, first_name, email_address, admin_level) VALUES (9701, 'tsuper', 'Super', 'Sam', 'tsuper@localhost', 3)");
			try {
				c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/Elog/editUser").openConnection();
				c.setInstanceFollowRedirects(false);
				c.setDoOutput(true);
				c.setRequestProperty("Cookie", cookie);
				c.getOutputStream().write("userID=9701&userName=tsuper&firstName=Sam&lastName=Smith&emailAddress=sam@localhost&isActive=true".getBytes(StandardCharsets.UTF_8));
				assertEquals(403, c.getResponseCode());
				ResultSet rs = db.createStatement().executeQuery("SELECT last_name, admin_level FROM elog.users WHERE user_id = 9701");
				assertTrue(rs.next());
				assertEquals("Super", rs.getString(1));
				assertEquals(3, rs.getInt(2));
			} finally {
				db.createStatement().execute("DELETE FROM elog.users WHERE user_id = 9701");
			}
		}
	}

	/** The file of a hidden entry is for those who may see the entry; one asked for without a sign-in is not served. */
	@Test
	public void elogClientApiKeepsTheFileOfAHiddenEntry() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			db.createStatement().execute("INSERT INTO elog.entries (entry_id, subject, text, is_hidden) VALUES (9702, 'Hidden', 'Hidden entry', true);"
					+ "INSERT INTO elog.entries_users (entry_id, user_id, is_author) VALUES (9702, 2, true);"
					+ "INSERT INTO elog.files (file_id, file, file_name, mime_type, size) VALUES (9702, convert_to('hidden log', 'UTF8'), 'hidden.txt', 'text/plain', 10);"
					+ "INSERT INTO elog.entries_files (entry_id, file_id) VALUES (9702, 9702)");
			try {
				assertEquals("", get("/ElogClient/api/get/file/binary?fileId=9702")[1]);
				assertEquals("compressor 2 log", get("/ElogClient/api/get/file/binary?fileId=1")[1]);
			} finally {
				db.createStatement().execute("DELETE FROM elog.entries_files WHERE entry_id = 9702; DELETE FROM elog.files WHERE file_id = 9702;"
						+ "DELETE FROM elog.entries_users WHERE entry_id = 9702; DELETE FROM elog.entries WHERE entry_id = 9702");
			}
		}
	}

	/** A search with PostgreSQL's word bounds finds its entries; the page shows them, unmarked where Java has no such regex. */
	@Test
	public void elogEntriesPageShowsASearchWithPostgreSqlWordBounds() throws Exception {
		assumeTrue("a JSP engine (tomcat-embed-jasper) is on the run-time class path", classPath.contains("tomcat-embed-jasper"));
		String[] r = get("/Elog/entries?regex=%5CmBooster%5CM");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<span class=\"subject\">Shift change</span>"));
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

	/** Paging forward (reverse) from a start gives the entries nearest after it, not the newest. */
	@Test
	public void autotuneLogIndexPagesForwardFromTheStart() throws Exception {
		String[] r = get("/autotunedb/LogIndexServlet?beam=P1&reverse=true&start=20260101T000000.000Z&count=1");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<id>1</id><name>p1_nominal</name>") && !r[1].contains("p1_test"));
	}

	/** A log record's trim reading and setting, BPM and intensity readings come from the logged values of its time. */
	@Test
	public void autotuneLogFileJoinsTheLoggedReadings() throws Exception {
		String[] r = get("/autotunedb/LogFileServlet?beam=P1&crtime=20260105T081000.000Z");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<reading value='1.5'>1.5</reading><setting value='1.6'>1.6</setting></trim>"));
		assertTrue(r[1], r[1].contains("<iname>P:BPMI1</iname>") && r[1].contains("<reading value='0.12'>0.12</reading><ireading value='3.5'>3.5</ireading></bpm>"));
	}

	/** Each day's shift of an operator follows the crew's place in the 35-day rotation from 01/03/2011. */
	@Test
	public void bossOScheduleRotatesTheCrewShifts() throws Exception {
		String[] r = request("/BossOSchedule/BOSSchedule", "action=get_schedule&start_date=12/01/2026&end_date=12/02/2026&format=XML&schedule_type=shift");
		assertEquals("200", r[0]);
		String first = r[1].substring(0, r[1].indexOf("date=\"12/02/2026\""));
		String second = r[1].substring(first.length());
		assertTrue(r[1], first.contains("<type>Owl</type><operator><last_name>Dev</last_name><first_name>John</first_name>") && !first.contains("Kate"));
		assertTrue(r[1], second.contains("<type>Backup</type><operator><last_name>Dev</last_name><first_name>Kate</first_name>") && !second.contains("John"));
	}

	/** A weekend inside the range keeps the evening and backup cells of the following days under their dates. */
	@Test
	public void bossOScheduleKeepsEachShiftCellUnderItsDate() throws Exception {
		String[] r = request("/BossOSchedule/BOSSchedule", "action=get_schedule&start_date=12/04/2026&end_date=12/08/2026&format=HTML&schedule_type=shift");
		assertEquals("200", r[0]);
		assertEquals(r[1], 5, r[1].split("<td class=\"evening\">", -1).length - 1);
		assertEquals(r[1], 5, r[1].split("<td class=\"backup\">", -1).length - 1);
	}

	/** The non-shift schedule lists the operators of crew N alike as HTML and as XML. */
	@Test
	public void bossOScheduleListsTheNonShiftOperatorsInBothFormats() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			c.createStatement().execute("INSERT INTO kjh.boprograms_operators VALUES ('Nonshift', 'Nina', '10009', 'Specialist', 'N', 'nina@mail.example')");
			try {
				for (String format : new String[] { "HTML", "XML" }) {
					String[] r = request("/BossOSchedule/BOSSchedule", "action=get_schedule&start_date=12/01/2026&end_date=12/01/2026&format=" + format + "&schedule_type=non_shift");
					assertTrue(r[1], r[1].contains("Nonshift"));
				}
			} finally {
				c.createStatement().execute("DELETE FROM kjh.boprograms_operators WHERE idNumber = '10009'");
			}
		}
	}

	/** The operator list as JSON is one object holding the list of operators. */
	@Test
	public void bossOOperatorsAnswerJson() throws Exception {
		String[] r = request("/BossOSchedule/BOSOperators", "action=get_operators&format=JSON");
		assertEquals("200", r[0]);
		assertEquals(r[1], "Dev", new org.json.JSONObject(r[1]).getJSONArray("operators").getJSONObject(0).getString("last_name"));
	}

	/** The activity log is for signed-in users; a request without sign-in gets the message, not the log. */
	@Test
	public void bossOLogAsksForASignIn() throws Exception {
		String[] r = request("/BossOSchedule/BOSLog", "action=get_log&start_date=01/01/2020+00:00:00&end_date=12/31/2027+00:00:00&format=XML");
		assertEquals("303", r[0]);
		assertTrue(r[1], r[1].contains("You must be logged in to view the log.") && !r[1].contains("<log>"));
	}

	/** Recycler tunes are the bare tunes plus the slot's tune offsets. */
	@Test
	public void miDataAddsTheRecyclerTuneOffsetsToTheBareTunes() throws Exception {
		String[] r = get("/MIData/MIDataServlet/rr/get/tunes?cycleId=1a");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<tunes machine=\"RR\"") && r[1].contains("cycleId=\"1a\" fileId=\"1\""));
		assertTrue(r[1], r[1].matches(".*<hTune>25\\.4199*\\d*</hTune><dHTune>0\\.02</dHTune><vTune>24\\.3899*\\d*</vTune>.*"));
	}

	/** The framework's heartbeat gets a session; its operation lock is granted once, then reported held. */
	@Test
	public void appixHeartbeatSessionTakesAnOperationLock() throws Exception {
		String[] session = request("/appix/service/heartbeat", "appref_id=1&version=1.0&user=test");
		assertEquals("200", session[0]);
		assertTrue(session[1], session[1].matches("\\d+"));
		String lock = "test-lock-" + session[1];
		assertEquals("Ok", request("/appix/service/lock", "session_id=" + session[1] + "&name=" + lock)[1]);
		assertEquals("Already", request("/appix/service/lock", "session_id=" + session[1] + "&name=" + lock)[1]);
		assertEquals("Ok", request("/appix/service/lock", "session_id=" + session[1] + "&name=" + lock + "&release=1")[1]);
	}

	/** An unknown application asked for without a type is registered in af_alien. */
	@Test
	public void appixAppDescRegistersAnUnknownApplicationWithoutType() throws Exception {
		assertEquals("200", get("/appix/service/appdesc?exec=test.UnknownApp")[0]);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			assertEquals(1, c.createStatement().executeUpdate("DELETE FROM appadmin.af_alien WHERE main_class = 'test.UnknownApp'"));
		}
	}

	/** The catalog puts each application under its directory with a start command of the appix2 context. */
	@Test
	public void appixCatalogNestsTheProgramsWithTheirStartCommands() throws Exception {
		String[] r = get("/appix2/CatalogProvider");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].matches("(?s).*<dir name=\"Parameter pages\" node_id=\"10\">\\s*<app [^>]*name=\"Parameter Page\".*"));
		assertTrue(r[1], r[1].contains("cmd=\"http://127.0.0.1:" + port + "/appix2/StartServlet/2-1\""));
	}

	/** A command-line program starts with its libraries under the console code base, the catalog's Java properties and the argument. */
	@Test
	public void appixStartServletBuildsTheCommandLine() throws Exception {
		String[] r = get("/appix2/StartServlet?p=2&n=1&a=B1");
		assertEquals("200", r[0]);
		assertEquals("-classpath </>usr</>local</>controls</>jars</>controls.jar -Dappix_server=http://localhost:8080/appix "
				+ "gov.velvetro.controls.applications.parameterpage.ParameterPage B1", r[1].trim());
	}

	/** An address is found in the node whose range starts in its subnet, with the node's roles. */
	@Test
	public void rbacFindsTheNodeOfAnAddress() throws Exception {
		String[] r = get("/rbac/RbacServlet?sid=nodeIp&value=127.0.0.1");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("node identity \t = localhost") && r[1].contains("main IP \t =127.0.0.1")
				&& r[1].contains("role \t = Operations"));
	}

	/** A person's monitors are listed with the name of the event each watches and the contact it tells. */
	@Test
	public void monitorListsThePersonsMonitors() throws Exception {
		String[] r = get("/monitor/MonitorServlet?email=jdev@mail.example&action=view");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<td valign=top>John Dev</td><td>Dec 1 2026 08:00:00</td><td>60</td><td>jdev@mail.example</td><td>Device out of tolerance</td>"));
	}

	/** A person's first monitor group with acknowledgement backups lists its backups. */
	@Test
	public void monitorListsTheBackupsOfThePersonsFirstGroup() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			c.createStatement().execute("UPDATE appowner.monitor_what SET acknowledge = 1, ack_backup = '1' WHERE monitor_what_id = 1");
			try {
				String[] r = get("/monitor/MonitorServletConfig?email=jdev@mail.example&action=view");
				assertTrue(r[1], r[1].contains("<hr>Backups Notified after ") && r[1].contains(" minutes: jdev@mail.example"));
			} finally {
				c.createStatement().execute("UPDATE appowner.monitor_what SET acknowledge = 0, ack_backup = NULL WHERE monitor_what_id = 1");
			}
		}
	}

	/** Updating a monitor keeps it listed, whether or not the new rows can be written. */
	@Test
	public void monitorUpdateKeepsTheMonitor() throws Exception {
		request("/monitor/MonitorServletConfig", "submitButton=Update+Monitor+Notification&group_id=1&notifyWhen=predefined"
				+ "&currentevents=2+%3D%3D+Device+out+of+tolerance&message=email&throttle=60&employee=John+Dev"
				+ "&email=jdev%40mail.example&fnal_id=10001&contact_address=1%2Cjdev%40mail.example+%3D%3D%3D+1");
		String[] r = get("/monitor/MonitorServlet?email=jdev@mail.example&action=view");
		assertTrue(r[1], r[1].contains("<td>jdev@mail.example</td><td>Device out of tolerance</td>"));
	}

	/** The monitor page's Add link opens the person's configuration; a monitor added there with an acknowledgement time lists it. */
	@Test
	public void monitorAddedWithAnAcknowledgementTimeListsIt() throws Exception {
		String add = get("/monitor/?email=jdev@mail.example&action=view")[1].replaceFirst("(?s).*<a href=\"([^\"]*)\">Add</a>.*", "$1");
		assertTrue(add, get(add)[1].contains("Add Monitor Notification"));
		try {
			request("/monitor/config", "submitButton=Add+Monitor+Notification&notifyWhen=predefined&currentevents=1+%3D%3D+Beam+permit+lost"
					+ "&message=email&throttle=60&employee=John+Dev&email=jdev%40mail.example&fnal_id=10001&acknowledge=1&ack_time=10"
					+ "&contact_address=1%2Cjdev%40mail.example+%3D%3D%3D+1&ack_backup=1%2Cjdev%40mail.example+%3D%3D%3D+1");
			String[] r = get("/monitor/config?email=jdev%40mail.example&action=view");
			assertTrue(r[1], r[1].contains("Backups Notified after 10 minutes: jdev@mail.example"));
		} finally {
			try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
				c.createStatement().execute("DELETE FROM appowner.monitor_what WHERE ack_time = 10");
			}
		}
	}

	/** A notify message sent back to its form for editing shows the text as typed, "<" and "&" included. */
	@Test
	public void messagesEditFormShowsTheTextAsTyped() throws Exception {
		String[] r = request("/messages/messagesServlet?action=edit", "pi=Store+1&button=Edit&whichmessage=acc&text=beam+%253C+5+%2526+rising");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<textarea name=textarea rows=10 cols=42>beam &lt; 5 &amp; rising</textarea>"));
	}

	/** A day's error summary counts the entries and errors of each class and names the ACNET error. */
	@Test
	public void errorHistorySumsTheDaysErrorsByClass() throws Exception {
		String[] r = get("/errors/ErrorHistory?type=day&date=12-01-2026");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("&amp;error=-1535\">ACNET_REQTMO</a></td><td>1 -6</td><td class=\"number\">1</td><td class=\"number\">3</td></tr>"));
	}

	/** A device's page attributes leave out the empty and zero columns. */
	@Test
	public void jppDeviceServletListsTheSetAttributes() throws Exception {
		String[] r = get("/jpp/DeviceServlet?name=B:HS01");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<device di=\"1001\" devtxt=\"B:HS01\" description=\"Booster horizontal steering 1\" node_name=\"NODE0600\" freq=\"15\" s1=\"Amps\" />"));
	}

	/** jpp's device search reads the device table of webapps.sql, which guest may read. */
	@Test
	public void jppDeviceSearchListsTheDevicesOfTheDeviceTable() throws Exception {
		String[] r = get("/jpp/DeviceServlet?search=Z:*");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].endsWith("Z:OACT01\nZ:TAV001\n"));
	}

	/** jpp.JPP's page index (jpp.repository.url /jpp/): page Z1 with its subpage, and the subpage's rows. */
	@Test
	public void jppIndexServletAnswersThePageAndItsDevices() throws Exception {
		String[] r = get("/jpp/?page=Z1");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<page name=\"Z1\" nrows=\"20\" title=\"DAE01 test devices\" version=\"1.9\"><page id=\"1\" name=\"1\" number=\"1\" title=\"OACTST and TIMEAV\"/></page>"));
		r = get("/jpp/?page=%231");
		assertTrue(r[1], r[1].contains("<device description=\"OACTST test device\" devtxt=\"Z:OACT01\" di=\"100001\" rownum=\"1\" s12=\"12\" s13=\"13\"/>"));
	}

	/** jpp's page search by device: B:HS01 is di 1001 in the device table as on the page B1. */
	@Test
	public void jppSearchServletFindsThePageOfADevice() throws Exception {
		String[] r = get("/jpp/SearchServlet?device=B:HS01");
		assertEquals("200", r[0]);
		assertEquals("B1;#1;Booster magnets\n", r[1]);
	}

	/** DbQueryServlet runs the query "devices" of its query file on the device table. */
	@Test
	public void dbQueryServletListsTheDeviceTable() throws Exception {
		String[] r = get("/dbquery/DbQueryServlet/devices?action=select");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<h1>Devices</h1>") && r[1].contains("<td class=\"data\">100001</td>\n <td class=\"data\">Z:OACT01</td>"));
	}

	/** CDServlet's update writes the composite device as guest and redirects to its search. */
	@Test
	public void compositeDevicesUpdateWritesTheRow() throws Exception {
		String[] r = request("/CompositeDevices/CDServlet", "update=Update&devName=Z:TAV001&devices=Z:OACT01");
		assertEquals("302", r[0]);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT devices FROM accdb.composite_devices WHERE di = 100002");
			assertTrue(rs.next());
			assertEquals("Z:OACT01", rs.getString(1));
		}
	}

	/** CDServlet's deleteCMD removes the composite device and answers the status 1 as a serialized int. */
	@Test
	public void compositeDevicesDeleteCommandAnswersItsStatus() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/webapps", "postgres", "")) {
			try {
				HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/CompositeDevices/CDServlet?deleteCMD=1&devName=Z:TAV001").openConnection();
				h.setReadTimeout(30000);
				try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(h.getInputStream())) {
					assertEquals(1, in.readInt());
				}
			} finally {
				c.createStatement().execute("INSERT INTO accdb.composite_devices (di, devices, devices_cont, devname) VALUES (100002, 'Z:OACT01', '', 'Z:TAV001') ON CONFLICT DO NOTHING");
			}
		}
	}

	/** DbServlet (context /DbServlet) runs a query on the database server it is given and answers its rows as XML. */
	@Test
	public void dbServletAnswersAQueryWithItsRows() throws Exception {
		String[] r = request("/DbServlet/servlet", "format=shortXML&server=adbs&operation=executeQuery&query=select+name+from+accdb.device+where+di%3D100001");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<row><col><![CDATA[Z:OACT01]]></col></row>"));
	}
}
