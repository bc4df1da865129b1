package gov.velvetro.controls.webapps;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import gov.velvetro.controls.servers.DAEConsole.DAEConsole;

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
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets that read devices, through the DAE of this machine: DAEConsole (in a child JVM, on the database
 * "webappsdae" loaded from servers/dae/dae-db.sql) and WebappsServer (in a child JVM, as README "Reading devices
 * through the DAE" starts it: -Ddae.name=DAE01, the device database of the DAE as "adbs"). The open access client
 * OACTST of the engine answers Z:OACT01 with 5 counts.
 */
public class WebappsServerDaeTest {

	static final String DAE = "src/main/resources/gov/velvetro/controls/servers/dae/";
	static final Path PAGE = Paths.get("/tmp/webapps/NSPage/webappsdaetest.xml");

	private static Process dae;
	private static Process server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		File classpath = new File("target/classpath.txt");
		assumeTrue("target/classpath.txt is written by the build", classpath.exists());
		String cp = "target/classes" + File.pathSeparator + new String(Files.readAllBytes(classpath.toPath()), StandardCharsets.UTF_8).trim();
		assumeTrue("a servlet container (tomcat-embed-core) is on the run-time class path", cp.contains("tomcat-embed-core"));
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
			if (!c.createStatement().executeQuery("SELECT 1 FROM pg_roles WHERE rolname = 'guest'").next())
				c.createStatement().execute("CREATE ROLE guest LOGIN");
			if (!c.createStatement().executeQuery("SELECT 1 FROM pg_database WHERE datname = 'webappsdae'").next())
				c.createStatement().execute("CREATE DATABASE webappsdae OWNER guest TEMPLATE template0");
		} catch (SQLException e) {
			assumeNoException("no PostgreSQL at 127.0.0.1:5432", e);
		}
		try (Connection g = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/webappsdae", "guest", "")) {
			g.createStatement().execute(new String(Files.readAllBytes(Paths.get(DAE + "dae-db.sql")), StandardCharsets.UTF_8));
		}
		String[] settings = { "-DPostgreSQLServer.host.adbs=127.0.0.1", "-DPostgreSQLServer.database.adbs=webappsdae",
				"-Dacnet.nodetable=" + DAE + "acnet-nodes.txt", "-Djava.rmi.server.ignoreStubClasses=true" };
		dae = startJava(cp, settings, "-Dacnet.node=DAE01", DAEConsole.class.getName());
		assertTrue("DAE started", waitFor(dae, "DAE01 DAE_announcing_up") != null);
		server = startJava(cp, settings, "-Dacnet.node=CLIENT", "-Ddae.name=DAE01", WebappsServer.class.getName(), "0");
		String line = waitFor(server, "webapps listening on port ");
		assertTrue("server started", line != null);
		port = Integer.parseInt(line.substring("webapps listening on port ".length(), line.indexOf(',')));
		Files.createDirectories(PAGE.getParent());
		Files.write(PAGE, "<page>\n  <device name=\"Z:OACT01\"/>\n</page>\n".getBytes(StandardCharsets.UTF_8));
	}

	private static Process startJava(String cp, String[] settings, String... args) throws IOException {
		java.util.List<String> command = new java.util.ArrayList<String>();
		command.add("java");
		command.add("-Djava.awt.headless=true");
		command.addAll(java.util.Arrays.asList(settings));
		command.add("-cp");
		command.add(cp);
		command.addAll(java.util.Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** Reads the program's output up to the line that holds the text (null if it never comes), then drains it. */
	private static String waitFor(Process p, String text) throws IOException {
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		long end = System.currentTimeMillis() + 120000;
		String line;
		while ((line = out.readLine()) != null && !line.contains(text) && System.currentTimeMillis() < end)
			;
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) { }
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		return line != null && line.contains(text) ? line.substring(line.indexOf(text)) : null;
	}

	@AfterClass
	public static void stop() throws Exception {
		Files.deleteIfExists(PAGE);
		if (server != null) {
			server.destroy();
			if (!server.waitFor(10, TimeUnit.SECONDS))
				server.destroyForcibly();
		}
		if (dae != null) {
			dae.getOutputStream().write("quit\n".getBytes());
			dae.getOutputStream().flush();
			if (!dae.waitFor(30, TimeUnit.SECONDS))
				dae.destroyForcibly();
		}
	}

	private static String request(String path, String post) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setReadTimeout(60000);
		if (post != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml");
			c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}

	/** ReadingJobServlet reads the device through the DAE and shows it with its database description and units. */
	@Test
	public void readingJobReadsADeviceThroughTheDae() throws Exception {
		String r = request("/ReadingJob/ReadingJobServlet?devices=Z:OACT01&xml=1", null);
		assertTrue(r, r.contains("<data device=\"Z:OACT01\" id=\"0\" di=\"100001\" description=\"OACTST test device\" node=\"OACTST\">"));
		assertTrue(r, r.contains("<readings id=\"0_r\" units=\"cnt\" color=\"#008000\">5.00E0</readings>"));
	}

	/** NSPageServlet reads the devices of a page file n times at the period, one table row a reading. */
	@Test
	public void nsPageTabulatesTheReadingsOfAPage() throws Exception {
		String r = request("/ReadingJob/NSPageServlet?page=webappsdaetest&period=1&n=2&wholeTable=true", null);
		assertTrue(r, r.contains("<td>Timestamp</td>") && r.contains("<td>Z:OACT01</td>"));
		assertTrue(r, r.split("<td>5.0</td>", -1).length == 3);
	}

	/** The XML-RPC reading cache keeps a list of devices read at its refresh period; getData answers the readings. */
	@Test
	public void xmlRpcReadingCacheAnswersTheReadingsOfAList() throws Exception {
		String start = request("/xmlrpc/ReadingCache", "<?xml version=\"1.0\"?><methodCall><methodName>startList</methodName><params>"
				+ "<param><value><array><data><value><string>Z:OACT01</string></value></data></array></value></param>"
				+ "<param><value><int>1</int></value></param></params></methodCall>");
		String id = start.replaceAll("(?s).*<param><value>([^<]*)</value></param>.*", "$1");
		String data = "";
		for (int i = 0; i < 20 && !data.contains("<name>reading</name>"); i++) {
			Thread.sleep(500);
			data = request("/xmlrpc/ReadingCache", "<?xml version=\"1.0\"?><methodCall><methodName>getData</methodName><params>"
					+ "<param><value><string>" + id + "</string></value></param></params></methodCall>");
		}
		assertTrue(data, data.contains("<name>reading</name><value><double>5.0</double></value>") && data.contains("<name>name</name><value>Z:OACT01</value>"));
	}

	/** DataPlotter plots a device live through the DAE: the second request of a plot gives the readings since the first. */
	@Test
	public void dataPlotterPlotsADeviceThroughTheDae() throws Exception {
		String plot = "/DataPlotter/server/DataPlotterJobsServlet/Z:OACT01?type=json&who=daetest&end=" + (System.currentTimeMillis() + 60000);
		request(plot, null);
		Thread.sleep(3000);
		String r = request(plot, null);
		assertTrue(r, r.contains("\"expression\": \"Z:OACT01\"") && r.contains("\"5.0\""));
	}
}
