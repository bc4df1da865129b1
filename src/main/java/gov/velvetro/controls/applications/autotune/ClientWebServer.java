/*
 * Starts an XML-RPC web server on a local port, preferring the first free port in a configured
 * range. It exposes the URL, built from the local IP address, and the canonical host name.
 */
package gov.velvetro.controls.applications.autotune;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URL;

import org.apache.xmlrpc.WebServer;

public class ClientWebServer extends WebServer {
	private final URL url;
	private final String hostName;
	
	public ClientWebServer() {
		super(0);
		
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			
			hostName = localHost.getCanonicalHostName();
			// Both autotune.startPort and autotune.endPort must be set as system properties. Any
			// failure here becomes a RuntimeException.
			serverSocket = createServerSocket(Integer.getInteger("autotune.startPort"),
											  Integer.getInteger("autotune.endPort"));
			url = new URL("http", localHost.getHostAddress(), serverSocket.getLocalPort(), "/");
			start();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Tries each port in the range, skipping ones that throw SocketException. If all are taken,
	 * port 0 lets the system pick.
	 */
	private ServerSocket createServerSocket(int startPort, int endPort) throws Exception {
		for (int port = startPort; port <= endPort; port++) {
			try {
				return createServerSocket(port, 0, null);
			} catch (SocketException e) {
				// port in use, try the next one
			}
		}
		
		return createServerSocket(0, 0, null);
	}
	
	public URL getURL() {
		return url;
	}
	
	public String getHostName() {
		return hostName;
	}
}
