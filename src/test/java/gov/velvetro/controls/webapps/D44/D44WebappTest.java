package gov.velvetro.controls.webapps.D44;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The D44 web application (webapp/D44/WEB-INF/web.xml at /D44) in WebappsServer (embedded Tomcat, in a child JVM on
 * the built class path): DLPNodes (the data loggers' saved plots and each console's logger choice, in the tables
 * pauser.* and ljuser.* of webapps.sql, PostgreSQL database "webapps" as the server "adbs") and SaveServlet (plots
 * saved under its appRoot, /tmp/webapps/d44).
 */
public class D44WebappTest {

	/** The console id DLPNodes makes of the client's address 127.0.0.1. */
	private static final long CONSOLE = 0x7F000001L;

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
			c.createStatement().execute("DELETE FROM pauser.pa1516_console1 WHERE console = " + CONSOLE);
		}
		String cp = new String(Files.readAllBytes(classpath.toPath()), StandardCharsets.UTF_8).trim();
		ProcessBuilder pb = new ProcessBuilder("java", "-DPostgreSQLServer.database.adbs=webapps",
				"-cp", "target/classes" + File.pathSeparator + cp, WebappsServer.class.getName(), "0",
				"src/main/webapp/D44", "/D44");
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

	private static String[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setReadTimeout(30000);
		int status = c.getResponseCode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			byte[] buf = new byte[8192];
			for (int n; in != null && (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		return new String[] { Integer.toString(status), out.toString("UTF-8") };
	}

	/**
	 * A logger's saved plot names come in slots of 11 characters, the current one selected; the logger becomes the
	 * choice of the asking console (a new row, with the logger's node, in pa1516_console1).
	 */
	@Test
	public void savedNamesListTheLoggersPlotsAndRecordTheConsolesChoice() throws Exception {
		String[] r = get("/D44/DLPNodes?node=ArkIv&saved_names=true&node_id=31");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<node name=\"ArkIv\" id=\"32\">") && r[1].contains("<saved_conf id=\"0\" name=\"Cryo temps \" />")
				&& r[1].contains("<saved_conf id=\"1\" name=\"Linac vac\" selected=\"true\" />"));
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/webapps", "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT node FROM pauser.pa1516_console1 WHERE console = " + CONSOLE);
			assertTrue(rs.next());
			assertEquals(32, rs.getInt(1));
		}
	}

	/** A request of none of DLPNodes' forms is refused. */
	@Test
	public void requestWithoutItsParametersIsABadRequest() throws Exception {
		String[] r = get("/D44/DLPNodes?node=ArkIv&node_id=31");
		assertEquals("400", r[0]);
		assertTrue(r[1], r[1].contains("Incorrect parameters or internal server error"));
	}

	/** A PUT document is saved under appRoot at the url's path below webRoot; GET is sent to the help page. */
	@Test
	public void saveServletSavesAPutPlot() throws Exception {
		Path saved = Paths.get("/tmp/webapps/d44/d44webapptest/plot.xml");
		Files.deleteIfExists(saved);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port
				+ "/D44/SaveServlet?url=/d44/files/d44webapptest/plot.xml").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write("<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"2\" height=\"1\"/></svg>".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		try {
			String doc = new String(Files.readAllBytes(saved), StandardCharsets.UTF_8);
			assertTrue(doc, doc.contains("<svg") && doc.contains("rect") && doc.contains("width=\"2\""));
		} finally {
			Files.deleteIfExists(saved);
			Files.deleteIfExists(saved.getParent());
		}
		String[] r = get("/D44/SaveServlet");
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("<h1>D44 SaveServlet</h1>"));
	}

	/** A configuration in SaveServlet's folder is CryoDataLoggerServlet's conf, named by its url below webRoot (417: a conf not read). */
	@Test
	public void cryoDataLoggerReadsASavedConf() throws Exception {
		Path saved = Paths.get("/tmp/webapps/d44/d44webapptest/conf.xml");
		Files.createDirectories(saved.getParent());
		Files.write(saved, "<conf><y index=\"0\" name=\"Z:OACT01\" node_id=\"31\"/></conf>".getBytes(StandardCharsets.UTF_8));
		try {
			String[] r = get("/D44/CryoDataLoggerServlet?t0=12/01/2026+08:00:00+AM&t1=12/01/2026+09:00:00+AM&conf=/d44/files/d44webapptest/conf.xml");
			assertTrue(r[0] + " " + r[1], !"417".equals(r[0]));
		} finally {
			Files.deleteIfExists(saved);
			Files.deleteIfExists(saved.getParent());
		}
	}
}
