/*
 * Keeps a DPM list session over one TCP connection and rebuilds it after failures. The constructor
 * connects and starts a thread running run(), which reads length-prefixed replies and hands them
 * to the inner Receiver. When the channel drops, run() reconnects every two seconds and, if the
 * list was started, resends properties, requests and the start command. Outgoing requests share
 * one pair of send buffers. Authentication and enable-settings block on the Receiver's monitor
 * until the reader thread wakes them.
 */
package gov.velvetro.controls.service.dpm;

import gov.velvetro.controls.service.acnet.AcnetStatusException;
import gov.velvetro.controls.service.proto.DPM;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

public class DPMListTCP extends DPMList implements Runnable {

	/**
	 * Runs on the reader thread: authentication replies and enable-settings status are stored in
	 * fields and the thread waiting on this receiver is notified, while OpenList updates listId
	 * under the outer object's lock.
	 */
	class Receiver extends DPMReceiver {
		DPM.Reply.Authenticate authReply;
		int enableSettingsStatus;

		@Override
		public void handle(final DPM.Reply.Authenticate reply) {
			logger.log(Level.FINE, "Authenticate received");
			authReply = reply;
			// A null token becomes an empty array so authenticate() can pass token.length to
			// initSecContext.
			if (authReply.token == null)
				authReply.token = new byte[0];
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void handle(final DPM.Reply.Status reply) {
			// A cycle of -1 marks the status answering an enable-settings request
			if (reply.cycle == -1) {
				enableSettingsStatus = reply.status;
				synchronized (this) {
					notify();
				}
			} else
				super.handle(reply);
		}

		@Override
		public void handle(final DPM.Reply.OpenList reply) {
			synchronized (DPMListTCP.this) {
				listId = reply.list_id;
				DPMListTCP.this.notifyAll();
			}
		}
	}

	boolean started = false;
	boolean disposed = false;
	String model = null;
	volatile SocketChannel channel = null;
	final String service;
	final InetSocketAddress host;
	final Charset set = StandardCharsets.UTF_8;
	/**
	 * sndSize and sndData go out in one gathering write: a 4-byte big-endian length, then the
	 * marshalled request, which must fit in 64 KiB.
	 */
	final ByteBuffer sndSize = ByteBuffer.allocateDirect(4).order(ByteOrder.BIG_ENDIAN);
	final ByteBuffer sndData = ByteBuffer.allocateDirect(64 * 1024).order(ByteOrder.BIG_ENDIAN);
	final ByteBuffer[] sndBufs = { sndSize, sndData };
	final Receiver dpmRcv = new Receiver();
	final Thread thread;

	volatile GSSContext gss = null;

	DPMListTCP(final String host, final int port, final String service) {
		this.service = service;
		this.host = new InetSocketAddress(host, port);
		thread = new Thread(this, "DPMListTCP");

		addProperty("TYPE", "Java/TCP");
		addProperty("USER", java.lang.System.getProperty("user.name", "n/a"));
		try {
			// The runtime name is split on "@" and its first part is sent as PID; if that throws,
			// the property is left out.
			addProperty("PID", ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
		} catch (Exception ex) {
		}

		connect();
		thread.start();
	}

	DPMListTCP(final URL url) throws IOException {
		this(url.getHost(), url.getPort(), url.getPath());
	}

	/**
	 * Opens a blocking channel and sends a plain HTTP-style GET header naming the service, with no
	 * length prefix; any failure leaves channel null so run() retries.
	 */
	private final void connect() {

		try {
			channel = SocketChannel.open();
			channel.configureBlocking(true);
			channel.connect(host);
			channel.finishConnect();

			logger.log(Level.INFO, "connected to " + channel.socket().getInetAddress().getHostName());

			channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
			channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
			channel.setOption(StandardSocketOptions.SO_LINGER, -1);

			sndData.clear();
			sndData.put(("GET " + service + " HTTP/1.1\r\n").getBytes(set));
			sndData.put("Content-Type: application/pc\r\n\r\n".getBytes(set));
			sndData.flip();

			channel.write(sndData);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "exception in connect", ex);
			disconnect();
		}
	}

	private final void disconnect() {
		logger.log(Level.FINE, "disconnect");
		try {
			channel.close();
		} catch (Exception ignored) {
		}
		// A new connection starts with no list, so the old list id is dropped.
		listId = 0;
		channel = null;
	}

	/**
	 * Sends an empty token first, then feeds each Authenticate reply's token to initSecContext and
	 * sends the result back until the context is established. The send happens inside the monitor,
	 * so the reader cannot notify before wait() starts.
	 */
	private final void authenticate() throws GSSException, LoginException, IOException {
		final DPM.Request.Authenticate requestAuth = new DPM.Request.Authenticate();
		GSSContext context = null;

		requestAuth.list_id = 0;
		requestAuth.token = new byte[0];

		synchronized (dpmRcv) {
			sendRequest(requestAuth);
			while (true) {
				try {
					dpmRcv.wait();
					final DPM.Reply.Authenticate replyAuth = dpmRcv.authReply;
					if (replyAuth != null) {
						logger.log(Level.INFO, "service name: " + replyAuth.serviceName);
						if (context == null)
							context = createGSSContext(replyAuth.serviceName);
						requestAuth.token = context.initSecContext(replyAuth.token, 0, replyAuth.token.length);
						sendRequest(requestAuth);
					}
				} catch (InterruptedException ex) {
					// Interruption is reported as a GSSException with major code 16.
					throw new GSSException(16);
				}
				if (context.isEstablished()) {
					gss = context;
					return;
				}
			}
		}
	}

	private final void sleep(final long millies) {
		try {
			Thread.sleep(millies);
		} catch (InterruptedException ign) {
		}
	}

	private void sendRequest(final DPM.Request req) throws IOException {
		sndSize.clear();
		sndData.clear();
		req.marshal(sndData);
		// Flipping sndData yields the payload size; a 120-byte request puts 00 00 00 78 in
		// sndSize.
		sndSize.putInt(sndData.flip().remaining()).flip();
		channel.write(sndBufs);
	}

	private ByteBuffer read(final ByteBuffer dst, final int size) throws IOException {
		// Sizes below 0 or above the buffer capacity are rejected before reading.
		if (size < 0 || size > dst.capacity())
			throw new IOException("Invalid message size: " + size);
		dst.clear().limit(size);
		// Loops until exactly size bytes arrive; end of stream becomes an IOException, which run()
		// answers by disconnecting.
		while (dst.remaining() != 0)
			if (channel.read(dst) == -1)
				throw new IOException("End of stream");
		dst.flip();
		return dst;
	}

	@Override
	public void run() {
		ByteBuffer inb = ByteBuffer.allocateDirect(256 * 1024).order(ByteOrder.BIG_ENDIAN);

		while (!disposed) {
			// Both reads reuse inb: the 4-byte length is taken with getInt before the second read
			// clears the buffer.
			if (isChannelConnected())
				try {
					// Each reply is prefixed by its 4-byte length
					DPM.Reply.unmarshal(read(inb, read(inb, 4).getInt())).deliverTo(dpmRcv);
				} catch (Exception ex) {
					if (!disposed) {
						logger.log(Level.WARNING, "closing socket on exception", ex);
						disconnect();
					}
				}
			else {
				// After reconnecting, a started list is rebuilt in order: properties, requests,
				// then StartList.
				connect();
				if (started) {
					sendPropertiesImpl();
					sendListImpl();
					start();
				}
				// Sleeps only while still disconnected, so a fresh connection is read at once.
				if (!isChannelConnected())
					sleep(2000 /* 2 seconds */);
			}
		}

		logger.info("thread.run() exit");
	}
	
	public boolean isChannelConnected(){
		return (channel!=null && channel.isConnected());
	}

	private final void start() {
		try {
			final DPM.Request.StartList startCmd = new DPM.Request.StartList();
			startCmd.model = model;
			sendRequest(startCmd);
		} catch (Exception ex) {
			disconnect();
		}
	}

	@Override
	public void startImpl(String model, DPMDataHandler handler) {
		// Model and handler are kept so run() can restart the list after a reconnect.
		started = true;
		this.model = model;
		dpmRcv.handler = handler;
		start();
	}

	@Override
	public void sendPropertiesImpl() {
		try {
			DPM.Request.AddToList addCmd = new DPM.Request.AddToList();
			for (Map.Entry<String, String> property : properties.entrySet()) 
			{
				addCmd.ref_id = 0;
				// Each property goes out as AddToList with ref_id 0 and text such as
				// "#TYPE:Java/TCP".
				addCmd.drf_request = "#" + property.getKey() + ":" + property.getValue();
				sendRequest(addCmd);
			}
		} catch (Exception ex) {
			disconnect();
		}
	}

	@Override
	public void sendListImpl() {
		try {
			// ClearList first so the server's list ends up holding exactly the entries of
			// requests, each added with its key as ref_id.
			sendRequest(new DPM.Request.ClearList());

			final DPM.Request.AddToList addCmd = new DPM.Request.AddToList();
			for (Map.Entry<Long, Request> request : requests.entrySet()) {
				addCmd.ref_id = request.getKey();
				addCmd.drf_request = request.getValue().drf;
				sendRequest(addCmd);
			}
		} catch (Exception ex) {
			disconnect();
		}
	}

	@Override
	public void stopImpl() {
		try {
			// Cleared first so a reconnect will not restart the list.
			started = false;
			removeAllRequests();
			sendRequest(new DPM.Request.StopList());
		} catch (Exception ex) {
			disconnect();
		}
	}

	@Override
	void enableSettingsImpl() throws GSSException, LoginException, AcnetStatusException {
		try {
			authenticate();
			// 256 random bytes are signed with the GSS context, and the server answers with a
			// status of cycle -1; a nonzero status throws AcnetStatusException. GSS, login and
			// status errors are rethrown after disconnecting, while other exceptions are only
			// logged.
			final Random random = new Random();
			final byte[] message = new byte[256];
			random.nextBytes(message);
			final byte[] mic = gss.getMIC(message, 0, message.length, new MessageProp(true));
			final DPM.Request.EnableSettings enable = new DPM.Request.EnableSettings();
			enable.list_id = 0;
			enable.message = message;
			enable.MIC = mic;
			synchronized (dpmRcv) {
				sendRequest(enable);
				dpmRcv.wait();
				if (dpmRcv.enableSettingsStatus != 0)
					throw new AcnetStatusException(dpmRcv.enableSettingsStatus);
			}
		} catch (GSSException | LoginException | AcnetStatusException ex) {
			logger.log(Level.WARNING, "exception in enableSettings", ex);
			disconnect();
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "exception in enableSettings", ex);
			disconnect();
		}
	}

	@Override
	public void applySettingsImpl(final DPM.Request.ApplySettings applySettings, final DPMDataHandler handler) {
		// The handler is set before sending so the replies reach it.
		dpmRcv.handler = handler;
		try {
			sendRequest(applySettings);
		} catch (Exception ex) {
			disconnect();
		}
	}

	@Override
	public void disposeImpl() {
		started = false;
		// disposed is set before disconnecting so the reader thread's resulting exception is not
		// logged and its loop ends.
		disposed = true;
		try {
			disconnect();
		} catch (Exception ign) {
		}
	}
}
