/*
 * Holds the parsed remote address and the current data listener that concrete connectors build on.
 * Subclasses supply the transport through sendDataWithErr and disconnect(String), and the sendData
 * overloads and disconnect() route to them. The constructors and setDataReceiver put a do-nothing
 * listener in place of a missing one, so subclasses can call receiver without a null check.
 */
package gov.velvetro.controls.applications.dash.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractConnector implements Connector {

	/**
	 * A null address gives a null remote; any other string must match ADDRESS whole. For example
	 * "host:8080" gives host "host" and port 8080, and "host" alone takes DEFAULT_PORT. A
	 * five-digit port above 65535 passes the pattern and is left to InetSocketAddress, which
	 * rejects it with IllegalArgumentException.
	 */
	private static SocketAddress parseAddress(String address) throws IllegalArgumentException {
		if (address == null) {
			return null;
		}
		Matcher m = ADDRESS.matcher(address);
		if (!m.matches()) {
			throw new IllegalArgumentException("Invalid address format");
		}
		String host = m.group(1);
		String port_s = m.group(2);
		int port = port_s == null ? DEFAULT_PORT : Integer.parseInt(port_s);
		return new InetSocketAddress(host, port);
	}

	/* Host name or IP, optionally followed by port number. */
	private static final Pattern ADDRESS = Pattern.compile("^([^:]+)(?::([0-9]{1,5}))?$");
	private static final int DEFAULT_PORT = 1999;

	protected static final Logger log = Logger.getLogger(AbstractConnector.class.getName());

	protected final SocketAddress remote;

	public DataListener receiver;

	public AbstractConnector() {
		this((SocketAddress)null);
	}

	public AbstractConnector(SocketAddress remote) {
		this.receiver = new DummyReceiver();
		this.remote = remote;
	}

	public AbstractConnector(String address) {
		this.receiver = new DummyReceiver();
		this.remote = parseAddress(address);
	}

	public void disconnect() {
		disconnect(null);
	}

	public abstract void disconnect(String reason);

	/**
	 * Logs and swallows the IOException; callers that need to see the failure use sendDataWithErr.
	 */
	public void sendData(byte type, byte[] data) {
		try {
			sendDataWithErr(type, data);
		} catch (IOException e) {
			log.log(Level.WARNING, "Error sending data", e);
		}
	}

	public void sendData(byte type, ByteBuffer data) {
		try {
			sendDataWithErr(type, data);
		} catch (IOException e) {
			log.log(Level.WARNING, "Error sending data", e);
		}
	}

	public abstract void sendDataWithErr(byte type, byte[] data) throws IOException;
	public abstract void sendDataWithErr(byte type, ByteBuffer data) throws IOException;

	public void setDataReceiver(DataListener receiver) {
		this.receiver = receiver == null ? new DummyReceiver() : receiver;
	}

	private class DummyReceiver implements DataListener {
		public void receiveData(byte type, ByteBuffer buffer) {
			// do nothing
		}
		public void statusChanged(boolean connected, String reason) {
			// do nothing
		}
	}

}


// vim: ts=4
