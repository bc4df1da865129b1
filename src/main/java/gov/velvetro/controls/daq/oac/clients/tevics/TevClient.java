/*
 * Connects to port 4027 and sends ten 4000-byte requests of 500 doubles, waiting after each for at
 * least 4064 bytes (the size of 508 doubles) before decoding the whole receive buffer. It then
 * sends a request led by 10 and pauses a second before closing.
 */
package gov.velvetro.controls.daq.oac.clients.tevics;

import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Date;

public class TevClient {
	public static void main(String args[]) throws IOException {

		SocketChannel sc = null;
		ByteBuffer bb = ByteBuffer.allocate(20000);
		ByteBuffer inbb = ByteBuffer.allocate(20000);

		try {
			sc = SocketChannel.open(new InetSocketAddress("tevtest2.example", 4027));

			double data[] = new double[500];
			double indata[] = new double[508];
			for (int k = 0; k < data.length; k++) {
				// Slot 2 carries the byte length of the request, 500 * 8 = 4000; the other slots
				// hold 2 - k, so data[0] is 2 and data[10] is -8.
				if (k == 2) {
					data[k] = data.length * 8;
				} else {
					data[k] = 2 - k;
				}
			}

			long begin = new Date().getTime();
			for (int k = 0; k < 10; k++) {
				bb.clear();
				bb.asDoubleBuffer().put(data, 0, 500);
				bb.limit(data.length * 8);

				int sentSize = sc.write(bb);
				pt(k + " send " + sentSize + " data[10] = " + data[10]);

				int getSize = 0;
				inbb.clear();
				// One read may return only part of the reply, so the counts are summed, and a
				// negative count means end of stream and aborts the exchange.
				while (getSize < 4064) {
					int n = sc.read(inbb);
					if (n < 0) {
						throw new IOException("connection closed before the reply was complete");
					}
					getSize += n;
				}

				byte get[] = inbb.array();
				indata = ToFromBytes.bytes2doublesBigEndian(get);
				pt("       indata[2] = " + indata[2] + " getsize = " + getSize);
			}
			bb.clear();
			data[0] = 10;
			// Only the first ten doubles are rewritten, but the limit still sends 4000 bytes, the
			// rest being the values the loop left in bb; the leading 10 equals
			// CMD_OAC_ENDCONNECTION.
			bb.asDoubleBuffer().put(data, 0, 10);
			bb.limit(data.length * 8);
			int sentSize = sc.write(bb);
			pt("--------close send " + sentSize);

			long end = new Date().getTime();
			pt("done in mill seconds : " + (end - begin));
			// a wait time for last signal received
			Thread.sleep(1000);

		} catch (UnknownHostException e) {
			System.err.println("Don't know about host: tevtest1.");
			System.exit(1);
		} catch (IOException e) {
			System.err.println("Couldn't get I/O for the connection to: tevtest3.");
			System.exit(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sc.close();
		pt("socket closed..");

	}

	static void pt(String msg) {
		System.out.println(msg);
	}
}
