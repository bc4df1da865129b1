/*
 * Runs a Kerberos handshake right after the TCP connect, then exposes streams that pass
 * application data through a KerberosChannel wrapped around the plain socket streams. The
 * overridden connect calls handshake() and closes the socket if it fails. Client or server mode
 * and the session context must be set before connecting, because handshake() reads both. Until
 * handshake() has set inp and out, getInputStream and getOutputStream throw.
 */
package gov.velvetro.controls.kerberos.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;

import javax.net.ssl.SSLSession;
import javax.security.auth.Subject;

public class KerberosSocket extends Socket {

	private final String serviceName;
	private final Subject subject;
	/**
	 * Stays null unless setSessionContext is called, and is handed as it stands to the
	 * KerberosEngine during handshake.
	 */
	private KerberosSessionContext context = null;
	private boolean clientMode = true;
	/**
	 * krb and channel stay null for plain local connections, so getSession, shutdown and close
	 * check krb or channel for null first.
	 */
	private KerberosEngine krb = null;
	private KerberosChannel channel = null;
	private InputStream inp = null;
	private OutputStream out = null;

	public KerberosSocket(String serviceName) {
		if (serviceName == null) throw new NullPointerException();
		this.serviceName = serviceName;
		this.subject = null;
	}

	public KerberosSocket(String serviceName, Proxy proxy) {
		super(proxy);
		if (serviceName == null) throw new NullPointerException();
		this.serviceName = serviceName;
		this.subject = null;
	}

	protected KerberosSocket(String serviceName, Subject subject, SocketImpl impl)
			throws SocketException {
		super(impl);
		if (serviceName == null) throw new NullPointerException();
		this.serviceName = serviceName;
		this.subject = subject;
	}

	public void setUseClientMode(boolean useClientMode) {
		// Returning early on an unchanged mode lets callers repeat the current setting even after
		// connect; only a real change is refused on a connected socket.
		if (this.clientMode == useClientMode) return;
		if (isConnected()) throw new IllegalStateException("Socket is already connected");
		this.clientMode = useClientMode;
	}

	public boolean getUseClientMode() { return clientMode; }

	public void setSessionContext(KerberosSessionContext context) {
		if (context == null) throw new NullPointerException();
		this.context = context;
	}

	/**
	 * Socket.connect(SocketAddress) delegates to connect(endpoint, 0), so this overload and the
	 * next also end in the overridden method and run the handshake.
	 */
	public void connect(String host, int port) throws IOException {
		connect(new InetSocketAddress(host, port));
	}

	public void connect(InetAddress address, int port) throws IOException {
		connect(new InetSocketAddress(address, port));
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		super.connect(endpoint, timeout);
		try {
			handshake();
		} catch (IOException ex) {
			// Closing here releases the TCP connection, so a failed handshake never leaves a
			// connected socket behind.
			close();
			throw ex;
		}
	}

	void handshake() throws IOException {
		if (!isConnected()) throw new IllegalStateException("Socket is not ready for handshake");
		if (getInetAddress().equals(getLocalAddress())) {
			/* Connections to the local address use the plain socket streams.
			 */
			inp = super.getInputStream();
			out = super.getOutputStream();
		} else {
			try {
				krb = new KerberosEngine(getInetAddress().getHostAddress(), 0, serviceName, context, subject);
				krb.setUseClientMode(clientMode);
				channel = new KerberosChannel(
					krb, Channels.newChannel(super.getInputStream()), Channels.newChannel(super.getOutputStream())
				);
				// Must follow the creation of krb, because the ChannelInputStream constructor
				// sizes its buffer from krb's session.
				inp = new ChannelInputStream();
				out = new ChannelOutputStream();
				krb.beginHandshake();
				/* An empty transfer runs the handshake.
				 */
				if (clientMode) {
					// The client starts by writing and the server by reading, so the two sides'
					// first handshake messages line up.
					channel.write(null, 0, 0, true);
				} else {
					channel.read(null, 0, 0, true);
				}
			} catch (Exception ex) {
				throw new KerberosConnectException("Can't create Kerberos channel: " + ex.getMessage(), ex);
			}
		}
	}

	public SSLSession getSession() { return krb == null ? null : krb.getSession(); }

	@Override
	public InputStream getInputStream() throws IOException {
		if (inp == null) throw new IOException("Input stream is not ready");
		return inp;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (out == null) throw new IOException("Output stream is not ready");
		return out;
	}

	@Override
	public void shutdownInput() throws IOException {
		if (krb != null) krb.closeInbound();
		super.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		if (krb != null) krb.closeOutbound();
		super.shutdownOutput();
	}

	@Override
	public void close() throws IOException {
		if (krb != null) {
			krb.closeInbound();
			krb.closeOutbound();
		}
		if (channel != null) {
			channel.close();
		}
		super.close();
	}

	class ChannelInputStream extends InputStream {
		private final ByteBuffer recvBuf;
		ChannelInputStream() {
			recvBuf = ByteBuffer.allocate(krb.getSession().getApplicationBufferSize());
			// A limit of 0 marks the buffer as empty, so the first read goes to the channel.
			recvBuf.limit(0);
		}
		@Override
		public synchronized int read() throws IOException {
			byte[] bb = new byte[1];
			// The mask maps a signed byte to 0..255, so byte -1 returns 255; a read that yields
			// anything other than 1 gives -1.
			return read(bb) == 1 ? bb[0] & 0xFF : -1;
		}
		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			ByteBuffer dst = ByteBuffer.wrap(b, off, len);
			if (recvBuf.hasRemaining()) {
				/* Buffer is not exhausted yet, read from there.
				 */
				int amount = Math.min(dst.remaining(), recvBuf.remaining());
				// The slice starts at recvBuf's current position and does not move it, so the
				// position is advanced by hand afterwards.
				ByteBuffer src = recvBuf.slice();
				src.limit(amount);
				dst.put(src);
				recvBuf.position(recvBuf.position() + amount);
				return amount;
			} else {
				/* Data that doesn't fit into the caller's array is kept in recvBuf.
				 */
				recvBuf.clear();
				// The scattering read fills the caller's array first and puts the overflow into
				// recvBuf. With len 100 and 150 bytes delivered, recvBuf keeps 50 and the method
				// returns 100.
				int amount = (int) channel.read(new ByteBuffer[]{ dst, recvBuf });
				recvBuf.flip();
				return (amount - recvBuf.remaining());
			}
		}
	}

	class ChannelOutputStream extends OutputStream {
		@Override
		public synchronized void write(int b) throws IOException { write(new byte[]{ (byte) b }); }
		@Override
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			ByteBuffer buf = ByteBuffer.wrap(b, off, len);
			while (len > 0) {
				// A single channel write may accept fewer bytes than offered, so the loop repeats
				// until all len bytes are consumed.
				len -= channel.write(buf);
			}
		}
	}
}
