/*
 * Publishes one long log record through GrowlHandler to a UDP socket on the loopback address and
 * parses the single datagram that arrives. After four leading bytes, the test reads four 16-bit
 * sizes. It checks that those sizes plus a 12-byte header account for the whole packet, and that
 * the message bytes follow the name and the second field.
 */
package gov.velvetro.controls.service.growl;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class GrowlHandlerTest {

	/**
	 * A record longer than 8 KB with a non-ASCII character goes out as one notification whose
	 * message size is the message's byte count.
	 */
	@Test
	public void longMessageIsSentWhole() throws Exception {
		// Under a multibyte default charset such as UTF-8, the degree sign makes the byte count
		// exceed the char count; the loop pushes the text past 9000 chars.
		StringBuilder sb = new StringBuilder("20 \u00b0C ");
		while (sb.length() < 9000)
			sb.append("reading ");
		String message = sb.toString();

		// Port 0 lets the system pick a free port, and the 5 s timeout turns a lost datagram into
		// a SocketTimeoutException.
		DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		client.setSoTimeout(5000);
		GrowlHandler handler = new GrowlHandler("JAVA-TEST");
		try {
			handler.addClient("127.0.0.1", client.getLocalPort());
			LogRecord record = new LogRecord(Level.INFO, message);
			record.setLoggerName("test.junk");
			handler.publish(record);

			DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
			client.receive(p);
			ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
			b.position(4);
			// getShort is signed, so a size above 32767 would read as negative; 9000-odd bytes
			// fit.
			int nameSize = b.getShort(), emptySize = b.getShort(), messageSize = b.getShort(), appSize = b.getShort();
			assertEquals(message.getBytes().length, messageSize);
			assertEquals(12 + nameSize + emptySize + messageSize + appSize, p.getLength());
			assertEquals(new String(message.getBytes()), new String(p.getData(), 12 + nameSize + emptySize, messageSize));
		} finally {
			handler.close();
			client.close();
		}
	}
}
