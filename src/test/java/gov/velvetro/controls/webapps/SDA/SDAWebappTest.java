package gov.velvetro.controls.webapps.SDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import gov.velvetro.controls.webapps.WebappsServer;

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
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDA web application (webapp/SDA/WEB-INF/web.xml at /SDA) in WebappsServer (embedded Tomcat, in a child JVM on the
 * built class path, as WebappsServerTest starts it), its servlets reading the SDA tables of webapps.sql: the Sybase
 * servers BDBS and ADBS pointed at the PostgreSQL database "webapps" (the SybaseServer settings), the case tables
 * through the PostgreSQL servers "srdb" and "adbs".
 */
public class SDAWebappTest {

	private static Process server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		File classpath = new File("target/classpath.txt");
		assumeTrue("target/classpath.txt is written by the build", classpath.exists());
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
			if (!c.createStatement().executeQuery("SELECT 1 FROM pg_database WHERE datname = 'webapps'").next())
				c.createStatement().execute("CREATE DATABASE webapps TEMPLATE template0");
		} catch (SQLException e) {
			assumeNoException("no PostgreSQL at 127.0.0.1:5432", e);
		}
		String sql = new String(Files.readAllBytes(Paths.get(
				"src/main/resources/gov/velvetro/controls/webapps/webapps.sql")), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/webapps", "postgres", "")) {
			c.createStatement().execute(sql);
		}
		String cp = new String(Files.readAllBytes(classpath.toPath()), StandardCharsets.UTF_8).trim();
		ProcessBuilder pb = new ProcessBuilder("java", "-DPostgreSQLServer.database.adbs=webapps",
				"-DPostgreSQLServer.database.srdb=webapps", "-DSybaseServer.url=jdbc:postgresql://<host>",
				"-DSybaseServer.host.BDBS=127.0.0.1/webapps", "-DSybaseServer.host.ADBS=127.0.0.1/webapps",
				"-cp", "target/classes" + File.pathSeparator + cp, WebappsServer.class.getName(), "0",
				"src/main/webapp/SDA", "/SDA");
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

	private static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setReadTimeout(30000);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(path, 200, c.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Houses are keyed crate, plane and channel; a vertical detector's order is shifted by 200. */
	@Test
	public void bpmOrderListsTheDetectorsByHouse() throws Exception {
		String r = post("/SDA/BpmOrderServlet", null);
		assertTrue(r, r.contains("<detector name='HA12' house='A1 H 5' index='12' position='0.25'/>"));
		assertTrue(r, r.contains("<detector name='VA12' house='A1 V 6' index='212' position='0.25'/>"));
	}

	/** A shot alias of a ColliderShot file gives its file index; an unknown alias stays in the reply with -1. */
	@Test
	public void aliasToIndexAnswersEveryAlias() throws Exception {
		String r = post("/SDA/Alias2Index", "<stores><shot alias='5001'/><shot alias='4999'/></stores>");
		assertTrue(r, r.contains("<shot alias='5001' index='101'/>") && r.contains("<shot alias='4999' index='-1'/>"));
	}

	/** The scalars tree lists a shot's collections under their case names (a case alias with no case: "undefined"). */
	@Test
	public void scalarsTreeListsTheCasesOfAShot() throws Exception {
		String r = post("/SDA/SDAScalarsTreeServlet?test=true", null);
		assertTrue(r, r.contains("<file owner=\"ColliderShot\" fi=\"101\" fa=\"5001\""));
		assertTrue(r, r.contains("case_name=\"Proton Injection Porch\" sa=\"0\" ci=\"1\"/>"));
		assertTrue(r, r.contains("case_name=\"undefined ColliderShot 1\" sa=\"0\" ci=\"2\"/>"));
	}

	/**
	 * The properties of a snapshot come from its header row by column position; a header of the other kind (FTP) is
	 * not found.
	 */
	@Test
	public void snapShotPropertiesComeFromTheHeader() throws Exception {
		String r = post("/SDA/SnapShotPropertiesServlet?fi=101&ci=3&di=151454&pi=12&name=T:IBEAM", null);
		assertTrue(r, r.contains("<snapshot><deviceName>T:IBEAM</deviceName>") && r.contains("<fileAlias>5001</fileAlias>")
				&& r.contains("<timestamp>2026-12-01 08:06:00.0</timestamp>") && r.contains("<rate>1000</rate><duration>2.0</duration>"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port
				+ "/SDA/SnapShotPropertiesServlet?fi=101&ci=3&di=151454&pi=12&name=T:IBEAM&ftp").openConnection();
		assertEquals(404, c.getResponseCode());
	}

	/** The scalars tree asked for the files newer than t1 lists a shot that stopped after t1. */
	@Test
	public void scalarsTreeListsTheFilesNewerThanT1() throws Exception {
		// 2026-12-01 18:33 UTC: file 101 ran from 08:00 to 20:00 that day
		String r = post("/SDA/SDAScalarsTreeServlet?test=true&t1=1796150000000", null);
		assertTrue(r, r.contains("<file owner=\"ColliderShot\" fi=\"101\" fa=\"5001\""));
	}

	/** Collections are queried 200 at a time; a request of 201 collections gets all 201 back. */
	@Test
	public void scalarsInCollectionsAnswersEveryCollection() throws Exception {
		StringBuilder b = new StringBuilder("<request>");
		for (int ci = 1; ci <= 201; ci++)
			b.append("<collection fi='101' ci='").append(ci).append("'/>");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/SDA/SDAScalarsInCollections").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.append("</request>").toString().getBytes(StandardCharsets.UTF_8));
		String r = new String(new GZIPInputStream(c.getInputStream()).readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(r, 201, r.split("</collection>", -1).length - 1);
	}
}
