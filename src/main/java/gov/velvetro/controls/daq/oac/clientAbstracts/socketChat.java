package gov.velvetro.controls.daq.oac.clientAbstracts;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Owns one TCP connection and its reader thread, passing received text on to userCallback.
 */
public class socketChat implements ReadCallback {
	protected Socket serverSock;
	protected DataOutputStream outStream;

	protected ReadThread reader = null;
	protected ReadCallback userCallback = null;

	public socketChat(String hostOrIP, int port, ReadCallback userCallback,
			int bufferSize) throws IOException {
		// Throws IOException when the connection fails, which openSocket treats as a failed
		// attempt.
		serverSock = new Socket(hostOrIP, port);
		outStream = new DataOutputStream(serverSock.getOutputStream());
		this.userCallback = userCallback;
		reader = new ReadThread(this, serverSock, bufferSize);
		reader.start();
	}

	/**
	 * Send a string over the TCP/IP channel if possible.
	 */
	synchronized public boolean sendString(String stringToSend, boolean verbose) {
		// A null reader means disconnect already ran.
		if (reader == null) {
			if (verbose)
				System.out.println("sendString: socket is closed");
			return false;
		}
		try {
			outStream.writeBytes(stringToSend);
			// Each command is terminated by a newline.
			outStream.writeByte('\n');
			outStream.flush();
			return true;
		}
		catch (IOException e) {
			System.out.println("sendString error: " + e);
			return false;
		}
	}

	/**
	 * Close the connection
	 */
	public void disconnect() {
		// Repeated calls do nothing once reader is null.
		if (reader != null) {
			reader.closeConnection();
			reader = null;
		}
	}
	
	/**
	 * returns false if socket previously disconnected
	 */
	public boolean checkSocket() {
		if (reader == null)
			return false;
		return true;
	}

	/**
	 * Called with available data or with NULL meaning the channel went down.
	 */
	synchronized public void dataReady(String data) {
		// Synchronized with sendString, so userCallback runs under this object's lock. Null from
		// the reader triggers disconnect, which makes checkSocket false and lets update reopen.
		if (data == null) {
			// unexpected channel shutdown
			disconnect();
		}
		else {
			if (userCallback != null)
				userCallback.dataReady(data);
		}
	}

}
