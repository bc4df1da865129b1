/*
 * Forwards java.util.logging records as UDP datagrams to every address in the client list, in a
 * binary layout that opens with a version byte and a type byte. Callers add addresses with
 * addClient, send one registration packet with register, then attach the handler to loggers, as
 * main does. register and publish each fill a big-endian ByteBuffer, flip it and pass it to
 * sendClients, which sends it to each address in turn. The socket is opened in the constructor on
 * an ephemeral local port and closed by close.
 */
package gov.velvetro.controls.service.growl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class GrowlHandler extends Handler {
	final String appName;
	final DatagramSocket socket;
	/**
	 * Addresses are kept in the order they were added and duplicates are not removed, so adding
	 * the same host and port twice sends every packet twice.
	 */
	final LinkedList<InetSocketAddress> client = new LinkedList<InetSocketAddress>();
	
	public GrowlHandler(final String appName) throws SocketException {
		this.appName = appName;
		
		socket = new DatagramSocket();
	}
	
	
	/**
	 * Compares by identity against the standard Level constants, so INFO, CONFIG, ALL, OFF and any
	 * custom Level get priority 0; for example SEVERE gives 4 and FINER gives 14.
	 */
	private static short priToShort(Level level) {
		if (level == Level.SEVERE) {
			return 4;
		}
		
		if (level == Level.WARNING) {
			return 2;
		}
		
		// The non-short-circuit | evaluates both comparisons, which gives the same result as ||
		// here.
		if (level == Level.FINE | level == Level.FINER) {
			return 14;
		}
		
		if (level == Level.FINEST) {
			return 12;
		}
		
		return 0;
	}
	
	private final void sendClients(final ByteBuffer buffer) throws IOException {
		// Sends buffer.array() up to limit, so callers must pass a heap buffer that has already
		// been flipped; both callers allocate with ByteBuffer.allocate and flip first.
		final DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.limit());
		
		// An IOException from one send ends the loop, so addresses later in the list get nothing
		// for that packet.
		for (final ListIterator<InetSocketAddress> iter = client.listIterator(); iter.hasNext();) {
			packet.setSocketAddress(iter.next());
			socket.send(packet);
		}
	}
	
	public void addClient(final String host, final int port) {
		client.add(new InetSocketAddress(host, port));
	}
	
	/**
	 * Sends a registration packet naming each notification. The 2048-byte buffer must hold every
	 * name, and the name count is written as a single byte.
	 */
	public void register(final String[] note) throws IOException {
		final ByteBuffer buffer = ByteBuffer.allocate(2048);
		
		buffer.order(ByteOrder.BIG_ENDIAN);
		
		buffer.put((byte) 1); // protocol version
		buffer.put((byte) 4); // type: registration
		
		// The size and the bytes at the next put both come from getBytes() in the platform default
		// charset, so they agree.
		buffer.putShort((short) appName.getBytes().length); // app name size
		buffer.put((byte) note.length); // num notifs
		buffer.put((byte) note.length); // num enabled default
		
		buffer.put(appName.getBytes()); // app name
		
		// Each notification name is written as a two-byte length followed by its bytes.
		for (int i = 0; i < note.length; i += 1) {
			final byte[] noteBytes = note[i].getBytes();
			buffer.putShort((short) noteBytes.length);
			buffer.put(noteBytes);
		}
		
		// Lists indexes 0 to note.length - 1, which marks every notification as enabled by
		// default, matching the count written earlier.
		for (int i = 0; i < note.length; i += 1) {
			buffer.put((byte) i);
		}
		
		// After flip, limit is the number of bytes written, so only that part of the 2048-byte
		// array is sent.
		buffer.flip();
		sendClients(buffer);
	}
	
	public void close() throws SecurityException {
		socket.close();
	}

	public void flush() {
	}

	public void publish(final LogRecord record) {
		if (client.isEmpty()) {
			return;
		}
		
		if (!isLoggable(record)) {
			return;
		}
		
		final String name = record.getLoggerName();
		final byte[] nameBytes = name.getBytes();
		// getMessage returns the raw message, with no parameter substitution and no formatter
		// applied.
		final byte[] messageBytes = record.getMessage().getBytes();
		final byte[] appNameBytes = appName.getBytes();
		// The 12 is the fixed header: 1 version + 1 type + 2 priority + four 2-byte sizes. For
		// example, logger "test.junk" (9 bytes), message "This is a test." (15) and app
		// "JAVA-TEST" (9) give 12 + 33 = 45 bytes.
		final ByteBuffer buffer = ByteBuffer.allocate(12 + nameBytes.length + messageBytes.length + appNameBytes.length);
		
		buffer.order(ByteOrder.BIG_ENDIAN);
		
		buffer.put((byte) 1); // protocol version
		buffer.put((byte) 5); // type: notification
		buffer.putShort(priToShort(record.getLevel())); // priority
		
		buffer.putShort((short) nameBytes.length); // logger name size
		// This field has size zero, so no bytes for it follow in the payload.
		buffer.putShort((short) 0); // empty field size
		buffer.putShort((short) messageBytes.length); // message size
		buffer.putShort((short) appNameBytes.length); // app name size
		
		buffer.put(nameBytes); // logger name
		buffer.put(messageBytes); // message data
		buffer.put(appNameBytes); // app name
		
		buffer.flip();
		// Handler.publish cannot throw a checked exception, so a send failure is printed and the
		// record is dropped.
		try {
			sendClients(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers two logger names, attaches the handler to both loggers and logs one INFO record,
	 * which goes to both hosts with priority 0.
	 */
	public static void main(String[] args) throws IOException {
		final String[] note = {"test.junk","test.crap"};
		final GrowlHandler out = new GrowlHandler("JAVA-TEST");
		final Logger l1 = Logger.getLogger(note[0]);
		final Logger l2 = Logger.getLogger(note[1]);
		
		out.addClient("growl-host1.example", 9887);
		out.addClient("growl-host2.example", 9887);
		
		out.register(note);
		
		l1.addHandler(out);
		l2.addHandler(out);
		
		l1.log(Level.INFO, "This is a test.");
	}

}
