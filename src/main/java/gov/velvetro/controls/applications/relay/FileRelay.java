/*
 * Fetches file text from a relay server through a line-based TCP exchange on port 1111. The
 * constructor connects at once; getFileContent sends a file name as one line and returns the
 * single reply line, URL-decoded as UTF-8. When there is no connection, or a read fails,
 * tryConnecting reopens the socket before the request is sent again. close sends a close line
 * before shutting the socket.
 */
package gov.velvetro.controls.applications.relay;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;

public class FileRelay {

	Socket relaySocket = null;
	PrintWriter out = null;
	DataInputStream in = null;
	BufferedReader stdIn;
	/**
	 * Default host, used when the constructor gets null.
	 */
	String server = "filerelay.example";

	public FileRelay(String server){

		if ( server != null ){
			this.server = server; 
		}

		// A failed connect is not reported here; out stays null, and getFileContent then
		// reconnects through tryConnecting.
		if (!doConnect()) {
		}
	}

	public FileRelay(){
		this(null);
	}

	public void close(){
		if ( out != null ){
			out.println("close");
		}
		if ( relaySocket != null ){
			try {
				relaySocket.close();
			} catch (IOException e) {
				System.err.println("Couldn't close the connection: " + e);
			}
		}
	}

	/**
	 * Replaces socket, writer and reader together; the writer autoflushes, so each println goes
	 * out at once.
	 */
	private boolean doConnect() {

		try {
			relaySocket = new Socket(server, 1111);
			out = new PrintWriter(relaySocket.getOutputStream(), true);
			stdIn = new BufferedReader(new InputStreamReader(
					relaySocket.getInputStream()));
		} catch (UnknownHostException e) {
			System.err.println("Don't know about host");
			return false;
		} catch (IOException e) {
			System.err.println("Couldn't get I/O for the connection to?");
			return false;
		}

		return true;
	}

	public String getFileContent(String filename) {
		String s = new String("");

		// Returns null only when there was no connection and every reconnect attempt failed.
		if (out == null && !tryConnecting()) {
			return null;
		}
		out.println(filename);

		try {
			s = stdIn.readLine();
			s = URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			System.out.println("Caught ioexception : " + e);
			// One retry: reconnect and resend the same name; a second failure is logged and the
			// method returns whatever s holds at that point.
			if (tryConnecting()) {
				out.println(filename);
				try {
					s = stdIn.readLine();
					s = URLDecoder.decode(s, "UTF-8");
				} catch (IOException ioex) {
					System.out.println("second try Caught ioexception : "
							+ ioex);
				} catch (Exception ex) {
					System.out.println("Exception caught : " + ex);
				}
			}
		} catch (Exception ex) {
			System.out.println("Exception caught : " + ex);
		}
		return s;
	}

	// up to 6 connection attempts, 10 seconds apart
	private boolean tryConnecting() {
		boolean again = true;
		boolean connected = false;
		int tries = 0;

		// Worst case is six failures with a 10-second sleep after each, the last included, so
		// about 60 s pass before false is returned; an interrupt returns false at once.
		while (again) {
			tries++;
			connected = doConnect();
			if (connected) {
				again = false;
			} else {
				System.out.println("Try again in " + 10
						+ " seconds");
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ex) {
					System.out.println("Can't sleep: " + ex);
					return connected;
				}
			}

			if (tries >= 6) {
				again = false;
			}
		}

		return connected;
	}

}
