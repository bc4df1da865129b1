/*
 * Starts an HTTP server on the loopback address before the tests run and stops it after them. Its
 * handler records the raw query it receives and replies with a fixed logger text. The system
 * property D44.datalogger points DataLoggerClient at this server. The test then compares the
 * parsed timed values and the query parameters the client sent.
 */
package gov.velvetro.controls.applications.D44;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import gov.velvetro.controls.tools.drf2.DataLoggerRequest;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.timed.TimedNumber;

public class DataLoggerClientTest {

	private static HttpServer server;
	private static String query;

	/** A logger stand-in on this machine; the client takes its address from D44.datalogger. */
	@BeforeClass
	public static void startLogger() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the
		// property URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/D44/dataLogger", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Kept in a static field, so the test can check the parameters the client sent
				// once read has returned.
				query = ex.getRequestURI().getRawQuery();
				// The second pair carries extra blanks around its values, and it still parses to
				// 2.0 and -0.03.
				byte[] body = "Start time: 12/15/26 03:00:00 (250)\nTime Value\n0.5 1.25\n  2.0   -3e-2  \n".getBytes();
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		// Set after start so the URL holds the assigned port; the client must find it here before
		// read runs.
		System.setProperty("D44.datalogger", "http://127.0.0.1:" + server.getAddress().getPort() + "/D44");
	}

	@AfterClass
	public static void stopLogger() {
		server.stop(0);
	}

	/**
	 * A logger reply (start time line, header line, then offset-in-seconds/value pairs) becomes timed
	 * values at the start time plus each offset.
	 */
	@Test
	public void readsLoggedValuesRelativeToStartTime() throws Exception {
		DiscreteRequest item = (DiscreteRequest) DataRequest.parse("M:OUTTMP");
		List<TimedNumber> data = new DataLoggerClient().read(
				new DataLoggerRequest("Linac", item, new Date(1000000L), new Date(2000000L)));

		// The expected base is parsed with the same pattern in the default time zone. Offset 0.5 s
		// therefore gives start + 500 ms, and 2.0 s gives start + 2000 ms.
		long start = new SimpleDateFormat("MM/dd/yy HH:mm:ss (SSS)").parse("12/15/26 03:00:00 (250)").getTime();
		assertEquals(2, data.size());
		assertEquals(start + 500, data.get(0).getTime());
		assertEquals(1.25, data.get(0).doubleValue(), 0);
		assertEquals(start + 2000, data.get(1).getTime());
		assertEquals(-0.03, data.get(1).doubleValue(), 0);
		// t0 and t1 are the request's dates in milliseconds; passing query as the message shows it
		// when the check fails.
		assertTrue(query, query.contains("y0_node=Linac") && query.contains("t0=1000000") && query.contains("t1=2000000"));
	}
}
