package gov.velvetro.controls.applications.dash.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

public class TCPConnector extends AbstractConnector {

	public static final int RECV_SIZE = 32768;
	/**
	 * Client-side send buffer: frames over 2048 bytes, that is messages over 2043 bytes, overflow.
	 */
	public static final int SEND_SIZE = 2048;
	/**
	 * Accepted channels use this size, so the largest frame is 32763 message bytes plus 5 framing
	 * bytes, filling the buffer exactly.
	 */
	public static final int SEND_SIZE2 = 32768;

	/*
	 * Frame layout: BEGIN_TAG, type, 2-byte message length, message, END_TAG.
	 */

	/* Largest message that fits in a frame of SEND_SIZE2 bytes. */
	private static final int	MAX_MESG_SIZE   = SEND_SIZE2  - 4 - 1;
	private static final byte	BEGIN_TAG		= 2;
	private static final byte	END_TAG			= 3;

	private final int localPort;

	/* Who doesn't sync, suffers. */
	private final ByteBuffer sendBuf;
	private final ByteBuffer recvBuf;

	private SocketChannel channel;

	public TCPConnector(String remote) {
		this(remote, 0);
	}

	public TCPConnector(String remote, int local_port) {
		super(remote);
		this.channel = null;
		this.localPort = local_port;
		this.sendBuf = ByteBuffer.allocate(SEND_SIZE);
		this.recvBuf = ByteBuffer.allocate(RECV_SIZE);
	}

	/**
	 * Wraps an already-connected channel. Reading starts at once, and the listener hears
	 * "connected" before the constructor returns.
	 */
	public TCPConnector(SocketChannel chan, DataListener recv) throws IOException {
		super(chan.socket().getRemoteSocketAddress());
		this.localPort = 0;
		this.channel = chan;
		this.channel.socket().setSendBufferSize(SEND_SIZE2);
		this.sendBuf = ByteBuffer.allocate(SEND_SIZE2);
		this.recvBuf = ByteBuffer.allocate(RECV_SIZE);
		setDataReceiver(recv);
		new ReadingThread().start();
		receiver.statusChanged(true, null);
	}

    public synchronized void connect() throws IOException {

		if (channel != null) {
			return;
		}

		try {

			channel = SocketChannel.open();
			channel.socket().bind(new InetSocketAddress(localPort));
			channel.socket().setSendBufferSize(SEND_SIZE);
			channel.socket().setReceiveBufferSize(5 * RECV_SIZE);
			channel.connect(remote);

			new ReadingThread().start();

			receiver.statusChanged(true, null);

		} catch (IOException x) {

			disconnect(x.getMessage());
			throw x;

		}

	}

	public synchronized void disconnect(String reason) {

		if (channel == null) {
			return;
		}

		// Holding sendBuf keeps a send from writing while the channel is closed and nulled.
		synchronized(sendBuf) {

			try {
				channel.close();
			} catch (IOException ignore) {
				// do nothing
			} finally {
				channel = null;
				if (reason != null) {
					log.info("Disconnect reason: " + reason);
				}
				// In finally, so the listener is told even when close fails.
				receiver.statusChanged(false, reason);
			}

		}

	}

	public boolean isConnected() {
		return channel != null;
	}

	public void sendDataWithErr(byte type, byte[] data) throws IOException {

		synchronized (sendBuf) {

			if (channel == null) {
				return;
			}

			try {
				sendBuf.put(BEGIN_TAG);
				sendBuf.put(type);
				if (data != null) {
					// The length goes out as a big-endian short. ReadingThread drops lengths below
					// 1, so null or empty data never reaches its listener.
					sendBuf.putShort((short)data.length);
					sendBuf.put(data);
				} else {
					sendBuf.putShort((short)0);
				}
				sendBuf.put(END_TAG);
				sendBuf.flip();
				if (channel.isConnected()) {
					channel.write(sendBuf);
				}
			} catch (BufferOverflowException x) {
				// The overflowing frame is dropped with a log entry; the ByteBuffer variant lets
				// the exception through instead.
				log.warning(String.format("Send buffer overflow; capacity: %d, wanted: %d.",
						sendBuf.capacity(), data.length));
			} finally {
				sendBuf.clear();
			}

		}

	}

	public void sendDataWithErr(byte type, ByteBuffer data) throws IOException {

		synchronized (sendBuf) {

			if (channel == null) {
				return;
			}

			// don't catch, try-finally is enough
			sendBuf.put(BEGIN_TAG);
			sendBuf.put(type);
			if (data != null) {
				sendBuf.putShort((short)data.remaining());
				sendBuf.put(data);
			} else {
				sendBuf.putShort((short)0);
			}
			sendBuf.put(END_TAG);
			sendBuf.flip();
			try {
				if (channel.isConnected()) {
					channel.write(sendBuf);
				}
			} finally {
				sendBuf.clear();
			}

		}

	}

	public String toString() {
		return "TCPConnector[" + remote + "]";
	}

	class ReadingThread extends Thread {

		ReadingThread() {
			setDaemon(true);
			setPriority(Thread.MAX_PRIORITY);
			recvBuf.clear();
		}

		public void run() {

			/* Loop stops when connection dropped (or broke). */
			try {
				while (channel != null && channel.read(recvBuf) >= 0) {

					recvBuf.flip();

					boolean began = false;
					byte type;
					short len;
					int endIndex;

					// Four bytes cover the begin tag, type and length. The mark set at a candidate
					// tag lets reset return there.
					while (recvBuf.remaining() >= 4) {
						if (!began) {
							recvBuf.mark();
							/* Detect beginning. */
							began = recvBuf.get() == BEGIN_TAG;
							continue;
						}
						/* Good, we got beginning! */
						began = false;
						type = recvBuf.get();
						len = recvBuf.getShort();
						if (len < 1 || len > MAX_MESG_SIZE) {
							/* Contract violation, thus drop mesg. */
							recvBuf.reset();
							recvBuf.get(); // skip the begin tag
							continue;
						}
						/* Get end index for checking. */
						endIndex = recvBuf.position() + len;
						// The end tag sits at index endIndex, so that index must be below limit. A
						// frame at 0 with len 10 puts the end tag at 14 and needs limit 15.
						// Resetting to its begin tag keeps the partial frame through compact.
						if (endIndex >= recvBuf.limit()) {
							/* Insufficient data; wait -- by compacting. */
							recvBuf.reset();
							break;
						}
						/* OK, who's next -- recall msg or glitch? */
						if (recvBuf.get(endIndex) != END_TAG) {
							/* Contract violation, thus drop mesg. */
							recvBuf.reset();
							recvBuf.get(); // skip the begin tag
							continue;
						}
						/* Finally, message is valid! */
						ByteBuffer mesg = recvBuf.slice();
						mesg.limit(len);
						/* Skip the message and its end tag. */
						recvBuf.position(recvBuf.position() + len + 1);
						receiver.receiveData(type, mesg);
					}
					/* Finally, prepare for awaiting. Only glitch can remain
					 * in buffer. */
					if (began) {
						recvBuf.reset();
					}
					recvBuf.compact();

				}

			} catch (AsynchronousCloseException ignore) {
				// channel closed
			} catch (IOException x) {
				log.info(x.getMessage());
			}

			// Reports the drop; this is a no-op if disconnect already ran.
			disconnect(null);

		}

	}

}


// vim: ts=4
