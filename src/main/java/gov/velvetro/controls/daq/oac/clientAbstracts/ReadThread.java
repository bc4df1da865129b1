/*
 * Background thread that reads a socket's input in chunks of up to bufSize bytes and passes each
 * chunk to its callback as a String. On end of stream or any read error it passes null once and
 * stops.
 */
package gov.velvetro.controls.daq.oac.clientAbstracts;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ReadThread extends Thread {
	protected Socket connectionSocket = null;
	protected DataInputStream inStream;
	protected ReadCallback readCallback;
	protected int bufSize;

	public ReadThread(ReadCallback cb, Socket sock, int bufferSize) throws IOException {
		connectionSocket = sock;
		readCallback = cb;
		bufSize = bufferSize;
		inStream = new DataInputStream(sock.getInputStream());
	}
	
	/**
	 * Nulling connectionSocket also ends run's loop. Closing the socket makes a blocked read
	 * throw, which run reports as null.
	 */
	public void closeConnection() {
		try {
			connectionSocket.close();
		}
		catch (Exception e) {
			System.out.println("Error closing socket: " + e);
		}
		connectionSocket = null;
		System.out.println("Reader thread stopped and socket closed");
	}
	
	/**
	 * Read TCP/IP data until EOF, passing it to the readCallback,
	 * NULL at end of stream or on error.
	 */
	public void run() {
		int count;
		byte[] buffer = new byte[bufSize];
		
		while (connectionSocket != null) {
			try {
				count = inStream.read(buffer);
				if (count != -1) {
					// Bytes are decoded with the platform default charset. A chunk may hold
					// several records or only part of one, as TCP delivers it.
					String inString = new String(buffer, 0, count);
					readCallback.dataReady(inString);
					continue;
				}
				System.out.println("End of input stream, closing connection");
				readCallback.dataReady(null);
			}
			catch (Exception e) {
				System.out.println("Error reading socket data: " + e);
				readCallback.dataReady(null);
			}
			break;
		}
	}
}
