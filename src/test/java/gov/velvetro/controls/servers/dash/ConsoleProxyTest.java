package gov.velvetro.controls.servers.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class ConsoleProxyTest {

	private static HttpURLConnection manager(String command) throws IOException {
		return (HttpURLConnection) new URL("http://127.0.0.1:15401/" + command).openConnection();
	}

	/**
	 * The proxy starts from its shipped configuration, and its manager answers "status" with the
	 * proxy's state and refuses an unknown command. ("stop" ends the whole process, so the server
	 * is left to end with the test's JVM.)
	 */
	@Test(timeout = 30000)
	public void startStatusStop() throws Exception {
		Thread server = new Thread(() -> ConsoleProxy.main(new String[] { "start" }));
		server.setDaemon(true);
		server.start();

		String status = null;
		for (int tries = 0; status == null; tries++) {
			try {
				HttpURLConnection con = manager("status");
				assertEquals(HttpURLConnection.HTTP_OK, con.getResponseCode());
				try (InputStream in = con.getInputStream()) {
					status = new String(in.readAllBytes());
				}
			} catch (java.net.ConnectException e) {
				assertTrue("manager never answered", tries < 100);
				Thread.sleep(100);
			}
		}
		assertTrue(status, status.contains("<console-proxy client-port=\"15400\""));
		assertTrue(status, status.contains("<free size=\"3\">"));

		assertFalse(manager("nosuch").getResponseCode() == HttpURLConnection.HTTP_OK);

	}
}
