/*
 * Datagram connector in which each outgoing datagram is one type byte followed by the raw payload,
 * and each incoming datagram holds records of a type byte, a 2-byte length and a payload. connect
 * opens the channel and starts the reader, then sends the greeting as TC_OPEN until the reader
 * hands back TC_OK or TC_ERROR through ackCode and ackLock. Only after that does a heartbeat
 * thread start. It sends TC_INQUIRY with the same acknowledgement wait once MAX_SILENCE passes,
 * and it disconnects on failure, reconnecting with the saved greeting when the server answers with
 * an error.
 */
package gov.velvetro.controls.applications.dash.net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.NotYetConnectedException;
import java.util.Arrays;
import java.util.logging.Level;

public class UDPConnector extends AbstractConnector {

	private static final int RECV_SIZE = 4096;
	/**
	 * Bounds the whole datagram, so a payload can be at most 1023 bytes after the type byte.
	 */
	private static final int SEND_SIZE = 1024;
	/**
	 * Each acknowledged send waits ACK_TIMEOUT after each attempt, so it gives up after about 3 ×
	 * 2000 = 6000 ms.
	 */
	private static final int NUM_ATTEMPTS = 3;
	private static final int ACK_TIMEOUT = 2000; // ms
	private static final int MAX_SILENCE = 10000; // ms

	/* Connection modes, sent as the greeting. */
	protected static final byte MODE_ANON = 0x01;
	protected static final byte MODE_PROXY = 0x02;

	private static final byte TC_OPEN			= 0x10; // 16
	private static final byte TC_INQUIRY		= 0x20; // 32
	private static final byte TC_CLOSE			= 0x30; // 48
	/**
	 * The reader treats these two types as acknowledgements and never forwards them to the
	 * listener.
	 */
	private static final byte TC_OK				= (byte)0xEE; // 238
	private static final byte TC_ERROR			= (byte)0xFF; // 255

	/* We need this lock to handle send ack procedure effectively. */
	private final Object ackLock;

	/* These get set within reader thread. */
	private byte ackCode;
	/**
	 * For TC_ERROR, the text of this payload becomes the ConnectException message.
	 */
	private byte[] ackData;

	/**
	 * Set after each successful write and each read; the heartbeat deadline uses the older of the
	 * two.
	 */
	private long lastSendTime;
	private long lastRecvTime;

	private final int localPort;

	private DatagramChannel channel;
	/**
	 * Kept so disconnectInternal can wait for this thread to end.
	 */
	private ReadingThread reader;

    /**
     * Reused when the heartbeat reconnects after an error answer.
     */
    private byte[] savedGreeting;

	private final ByteBuffer sendBuf; /* Don't sync, suffer. */
	private final ByteBuffer recvBuf; /* ditto */

	public UDPConnector(String remote) {
		this(remote, 0);
	}

	public UDPConnector(String remote, int local_port) {
		super(remote);
		this.ackLock = new Object();
		this.ackCode = TC_OK;
		this.ackData = null;
		this.lastSendTime = 0;
		this.lastRecvTime = 0;
		this.channel = null;
		this.reader = null;
        this.savedGreeting = null;
		this.localPort = local_port;
		this.sendBuf = ByteBuffer.allocate(SEND_SIZE);
		this.recvBuf = ByteBuffer.allocate(RECV_SIZE);
	}

    public void connect() throws IOException {
        connect(new byte[] {MODE_ANON});
    }

	/**
	 * Returns at once when already connected. The channel and reader must be up before the
	 * greeting goes out, since only the reader can deliver its acknowledgement. If the greeting
	 * fails, the channel is closed without TC_CLOSE or a listener call, and the exception
	 * propagates.
	 */
	protected synchronized void connect(byte[] greeting) throws IOException {

		if (channel != null) {
			return;
		}

		connectInternal();

        savedGreeting = Arrays.copyOf(greeting, greeting.length);

		try {
			sendDataWithAck(TC_OPEN, greeting);
		} catch (IOException x) {
			disconnectInternal();
			throw x;
		}

		new HeartbeatThread().start();

		receiver.statusChanged(true, null);

	}

	/**
	 * Binding to port zero lets the system pick one, and connecting limits reads and writes to the
	 * remote peer. The reader is created after channel is set because it captures the channel in
	 * its constructor.
	 */
	private void connectInternal() throws IOException {

		DatagramChannel chan = DatagramChannel.open();
		chan.socket().bind(new InetSocketAddress(localPort));
		chan.socket().setSendBufferSize(SEND_SIZE);
		chan.socket().setReceiveBufferSize(5 * RECV_SIZE);
		chan.connect(remote);
		this.channel = chan;

		reader = new ReadingThread();
		reader.start();

	}

	/**
	 * TC_CLOSE has to go out before disconnectInternal, because sends return without writing once
	 * channel is null. The listener is told only after the reader has been joined.
	 */
	public synchronized void disconnect(String reason) {

		if (channel == null) {
			return;
		}

		sendData(TC_CLOSE, (byte[])null);
		disconnectInternal();
		if (reason != null) {
			log.info("Disconnect reason: " + reason);
		}
		receiver.statusChanged(false, reason);

	}

	/**
	 * Holding sendBuf keeps a send in progress from writing while the channel closes, and later
	 * sends see null and return. Closing the channel ends the reader's blocked read, so the join
	 * below can finish.
	 */
	private void disconnectInternal() {
		synchronized (sendBuf) {
			DatagramChannel chan = channel;
			channel = null;
			try {
				chan.close();
			} catch (IOException ignore) {
				// do nothing
			}
			// A thread joining itself would never return.
			if (Thread.currentThread() != reader) {
				try {
					reader.join();
				} catch (InterruptedException ignore) {
					// ok, just go
				}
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
			// Clearing first means a send that failed half-way leaves no bytes behind.
			sendBuf.clear();
			sendBuf.put(type);
			if (data != null) {
				sendBuf.put(data);
			}
			sendBuf.flip();
			// Unconnected, closed and unreachable-port failures are dropped without updating
			// lastSendTime, so the heartbeat deadline keeps running.
			try {
				channel.write(sendBuf);
				lastSendTime = System.currentTimeMillis();
			} catch (NotYetConnectedException x) {
				// silently do nothing
			} catch (ClosedChannelException x) {
				// ignore
			} catch (PortUnreachableException x) {
				// ignore
			}
		}
	}

	/**
	 * Putting the payload consumes its remaining bytes, which moves its position to its limit.
	 */
	public void sendDataWithErr(byte type, ByteBuffer data) throws IOException {
		synchronized (sendBuf) {
			if (channel == null) {
				return;
			}
			sendBuf.clear();
			sendBuf.put(type);
			if (data != null) {
				sendBuf.put(data);
			}
			sendBuf.flip();
			try {
				channel.write(sendBuf);
				lastSendTime = System.currentTimeMillis();
			} catch (NotYetConnectedException x) {
				// silently do nothing
			} catch (ClosedChannelException x) {
				// ignore
			} catch (PortUnreachableException x) {
				// ignore
			}
		}
	}

	/**
	 * Returns false at once if another acknowledged send is already waiting, and true on TC_OK.
	 * TC_ERROR throws ConnectException, and a lack of any answer throws PortUnreachableException.
	 * The finally resets ackCode to TC_OK, so ackCode is zero only while a sender waits.
	 */
	private boolean sendDataWithAck(byte type, byte[] data) throws IOException {

		synchronized (ackLock) {

			if (ackCode == 0) {
				return false; // currently busy
			}
			/* Zero marks that an ack is awaited. */
			ackCode = 0;

			try {
				int pause_cnt = 0;
				while (pause_cnt < NUM_ATTEMPTS) {
					++pause_cnt;
					// An answer that arrived during the previous wait ends the loop before another
					// resend.
					if (ackCode == TC_OK || ackCode == TC_ERROR) {
						break;
					}
					sendDataWithErr(type, data);
					try {
						// wait releases ackLock, so the reader can take it, store the answer and
						// notify.
						ackLock.wait(ACK_TIMEOUT);
					} catch (InterruptedException ignore) {
						// shouldn't happen
					}
				}
				if (ackCode == TC_ERROR) {
					if (ackData != null) {
						throw new ConnectException(new String(ackData).trim());
					} else {
						throw new ConnectException();
					}
				}
				if (ackCode == TC_OK) {
					return true;
				} else {
					throw new PortUnreachableException("Server is unreachable");
				}
			} finally {
				ackCode = TC_OK;
			}

		}

	}

	public String toString() {
		return "UDPConnector[" + remote + "]";
	}

	private class ReadingThread extends Thread {

		private final ByteChannel channel;

		ReadingThread() {
			// Captured so the thread keeps reading the channel it was started for.
			this.channel = UDPConnector.this.channel;
			setDaemon(true);
			setPriority(Thread.MAX_PRIORITY);
			recvBuf.clear();
		}

		/* Disconnects from another thread, so this one can end even while the monitor is held. */
		private void disconnectLater(final String reason) {
			// Comparing against own stops a late disconnect from closing a channel that a
			// reconnect opened.
			final ByteChannel own = channel;
			Thread t = new Thread() {
				public void run() {
					synchronized (UDPConnector.this) {
						if (UDPConnector.this.channel == own) {
							disconnect(reason);
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}

		public void run() {

			/* Loop stops when connection dropped. */
			while (isConnected()) {

				try {

					// Each read takes one datagram, and the channel discards any bytes that don't
					// fit in recvBuf.
					if (channel.read(recvBuf) < 0) {
						break;
					}

					recvBuf.flip();

					byte type;
					short len;
					ByteBuffer mesg;

					// Any datagram, even one with no whole record, counts as traffic for the
					// heartbeat.
					lastRecvTime = System.currentTimeMillis();

					// For example, the datagram 0xEE 0x00 0x04 followed by four bytes is one TC_OK
					// record with a 4-byte payload.
					while (isConnected() && recvBuf.remaining() >= 3) {

						type = recvBuf.get();
						len = recvBuf.getShort();

						// The length is read as a signed short, so header values of 0x8000 and
						// above come out negative here.
						if (len < 0 || len > recvBuf.remaining()) {
							/* Protocol error; skip the header and go on. */
							log.warning("Broken packet, len=" + len);
							continue;
						}

						// mesg shares bytes with recvBuf, which the next read overwrites, so a
						// listener has to copy whatever it keeps.
						mesg = recvBuf.slice();
						mesg.limit(len);
						recvBuf.position(recvBuf.position() + len);

						if (type == TC_OK || type == TC_ERROR) {
							/* If we're waiting ack, yeah. Otherwise, just ignore. */
							if (ackCode == 0) {
								/* Update TC flag and unlock the waiting sender. */
								synchronized (ackLock) {
									// The payload is copied under the lock so it survives recvBuf
									// being reused.
									ackData = new byte[len];
									mesg.get(ackData);
									ackCode = type;
									ackLock.notify();
								}
							}
						} else if (len >= 1) {
							/* Otherwise it's incoming data; forward to the listener. */
							receiver.receiveData(type, mesg);
						}

					}

				} catch (NotYetConnectedException x) {
					// port is not yet opened
					log.fine("Port is not connected, sleeping a while.");
					// Pausing keeps this max-priority loop from spinning while the port is
					// unusable.
					try {
						sleep(2000);
					} catch (InterruptedException ignore) {
						// do nothing
					}
				} catch (PortUnreachableException x) {
					// server is unreachable
					log.fine("Server is unreachable, sleeping a while.");
					try {
						sleep(2000);
					} catch (InterruptedException ignore) {
						// do nothing
					}
				} catch (ClosedChannelException x) {
					// A disconnect that has already cleared channel ends the loop quietly; any
					// other close starts a disconnect.
					if (isConnected()) {
						disconnectLater("Connection dropped");
						break;
					}
				} catch (Exception x) {
					log.log(Level.WARNING, "Socket error", x);
					if (isConnected()) {
						disconnectLater("Socket error");
						break;
					}
				}

				/* Drop whatever is left of the datagram. */
				recvBuf.clear();

			}

		}
	}

	/**
	 * Ends once disconnected or once a reconnect has replaced the channel it was started with.
	 */
	private class HeartbeatThread extends Thread {

		private final DatagramChannel chan;

		HeartbeatThread() {
			this.chan = UDPConnector.this.channel;
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
		}

		public void run() {

			boolean reconnect = false;

			while (isConnected() && chan == UDPConnector.this.channel) {

				try {

					// For example, a last send at 5000 ms, a last receive at 3000 ms and now at
					// 12000 ms give 3000 + 10000 − 12000 = 1000 ms to sleep.
					long timeout = Math.min(lastSendTime, lastRecvTime) + MAX_SILENCE
							- System.currentTimeMillis();

					if (timeout <= 0) {
						// A false return, meaning another acknowledged send is pending, is ignored
						// and the deadline is recomputed.
						sendDataWithAck(TC_INQUIRY, null);
						continue;
					}

					sleep(timeout);

				} catch (InterruptedException ignore) {
					// shouldn't happen
				} catch (ConnectException x) {
					// server answered with an error; reconnect with the saved greeting
					reconnect = true;
					// disconnect clears channel, which ends the loop so the reconnect below runs.
					disconnect(x.getMessage());
				} catch (PortUnreachableException x) {
					// server is unreachable
					disconnect(x.getMessage());
				} catch (ClosedChannelException x) {
					// silently ignore
				} catch (Exception x) {
					log.log(Level.WARNING, "Error sending heartbeat data", x);
				}

			}

			if (reconnect) {
				log.fine("Reconnecting");
				try {
					// A successful connect starts a new heartbeat for the new channel, and this
					// thread then ends.
					connect(UDPConnector.this.savedGreeting);
				} catch (IOException x) {
					log.log(Level.WARNING, "Can't reconnect", x);
				}
			}

		}

	}

}


// vim: ts=4
