/*
 * Serves a minimal HTTP endpoint on a TCP port, one connection at a time. start binds a
 * ServerSocketChannel, and the inner Handler loops on accept. parseRequest turns the request line,
 * headers and optional POST body into a method, a path and a multi-valued parameter map, then
 * hands them to processRequest, which writes the reply and can be overridden by subclasses. The
 * shared serverChannel is also the stop signal: stop closes it, the pending accept fails with
 * ClosedChannelException, and the Handler loop ends and clears running.
 */
package gov.velvetro.controls.tools.webtools;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class SimpleHttpListener {
	public static final DateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
	public static final String ENCODING = "US-ASCII";
	public static final String SERVER_ID = "SIMPLE JAVA HTTP SERVER/1.0";

	/**
	 * Captures GET or POST, the path up to any '?', and the optional query after it; "GET
	 * /a/b?x=1&y=2 HTTP/1.1" gives GET, /a/b and x=1&y=2, while a line that does not match leaves
	 * all three null.
	 */
	private static final Pattern REQUEST_PATTERN = Pattern.compile("^\\s*(GET|POST)\\s+([^\\x3F\\s]+)(?:\\x3F(\\S*))?\\s+HTTP\\S+\\s*$");
	/**
	 * Finds name=value pairs separated by '&' with both sides non-empty, so in "a=&b=2" only b=2
	 * is found.
	 */
	private static final Pattern PARAM_PATTERN = Pattern.compile("([^\\x26\\x3D]+)\\x3D([^\\x26\\x3D]+)");
	private static final Logger log = Logger.getLogger(SimpleHttpListener.class.getName());

	public static void main(String[] args) throws Exception {
		int port = 3333;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}

		SimpleHttpListener listener = new SimpleHttpListener(port);
		listener.start(false);
	}

	/**
	 * Emits the status line and fixed headers, then the blank line that ends the header block; no
	 * Content-Length is sent, so the client sees the body end when the Handler closes the
	 * connection.
	 */
	private static void writeHeader(PrintWriter writer, int sts, String msg, String contentType) {
		String now = HTTP_DATE_FORMAT.format(new Date());
		if (contentType == null) {
			contentType = "text/plain";
		}
		writer.println("HTTP/1.1 " + sts + " " + msg);
		writer.println("Date: " + now);
		writer.println("Last-Modified: " + now);
		writer.println("Cache-Control: no-cache");
		writer.println("Server: " + SERVER_ID);
		writer.println("Content-Type: " + contentType);
		writer.println();
	}

	public static void writeOkHeader(PrintWriter writer, String contentType) {
		writeHeader(writer, 200, "OK", contentType);
	}

	public static void writeError(PrintWriter writer, int sts, String msg) {
		writeHeader(writer, sts, msg, null);
	}

	public static void writeError(PrintWriter writer, int sts, String msg, String contentType) {
		writeHeader(writer, sts, msg, contentType);
	}

	private final int port;

	private ServerSocketChannel serverChannel;
	private boolean running;

	public SimpleHttpListener(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The running check and the bind happen under the lock. In foreground mode the handler runs
	 * after the synchronized block is left, so the caller's thread stays busy until the channel is
	 * closed while the synchronized stop can still take the lock. A bind failure closes the
	 * channel and rethrows.
	 */
	public void start(boolean background) throws Exception {
		Handler handler = new Handler();
		synchronized (this) {
			if (running) {
				throw new IllegalStateException("Already running");
			}

			serverChannel = ServerSocketChannel.open();
			try {
				serverChannel.socket().bind(new InetSocketAddress(port));
				if (background) {
					new Thread(handler, "SimpleHTTPListener").start();
					return;
				}
			} catch (Exception ex) {
				closeChannel();
				throw ex;
			}
		}
		handler.run();
	}

	public synchronized void stop() {
		closeChannel();
	}

	public boolean isRunning() {
		return running;
	}

	private synchronized void closeChannel() {
		if (serverChannel != null) {
			try {
				serverChannel.close();
			} catch (IOException ex) {
				log.log(Level.WARNING, "Close operation failed", ex);
			}
		}
	}

	private void parseRequest(SocketChannel channel) {
		log.fine("Request received");

		BufferedReader reader = new BufferedReader(Channels.newReader(channel, ENCODING), 256);
		PrintWriter writer = new PrintWriter(Channels.newWriter(channel, ENCODING), true);

		try {
			String method = null;
			String pathname = null;
			String parameterString = null;
			String parameterLine = null;
			int contentLength = -1;

			for (int no = 0; true; no++) {
				String line = reader.readLine();
				if (line == null) {
					throw new EOFException("Unexpected EOF");
				}

				if ("".equals(line)) {
					break;
				}
				if (no == 0) {
					Matcher matcher = REQUEST_PATTERN.matcher(line);
					if (matcher.find()) {
						method = matcher.group(1);
						pathname = matcher.group(2);
						parameterString = matcher.group(3);
					}
					continue;
				}
				// Header names are compared ignoring case over the 15 characters of
				// "Content-Length:"; a value that does not parse throws and leads to a 400 reply.
				if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) {
					contentLength = Integer.parseInt(line.substring(15).trim());
				}
			}

			// The body is read only for a POST with a Content-Length, looping because read may
			// return fewer chars than asked; under US-ASCII each byte is one char, so
			// Content-Length 7 reads exactly "x=1&y=2".
			if (contentLength >= 0 && "POST".equals(method)) {
				char[] body = new char[contentLength];
				int read = 0;
				while (read < contentLength) {
					int n = reader.read(body, read, contentLength - read);
					if (n < 0) {
						throw new EOFException("Unexpected EOF");
					}
					read += n;
				}
				parameterLine = new String(body);
			}

			// After this no more request data comes from the socket, so the fallback below, for a
			// POST without Content-Length, can only see a line the reader already holds.
			channel.socket().shutdownInput();

			if (parameterLine == null) {
				parameterLine = reader.readLine();
			}

			Map<String, String[]> parameters = new HashMap<String, String[]>();

			String pstr = "POST".equals(method) ? parameterLine : parameterString;
			if (pstr != null) {
				Matcher matcher = PARAM_PATTERN.matcher(pstr);
				while (matcher.find()) {
					String parameterName = URLDecoder.decode(matcher.group(1), "UTF-8");
					String parameterValue = URLDecoder.decode(matcher.group(2), "UTF-8");

					String[] valueList;
					// Repeated names append in arrival order, so "x=1&x=2" yields x -> [1, 2];
					// each append copies into an array one element longer.
					if (parameters.containsKey(parameterName)) {
						String[] list = parameters.get(parameterName);
						valueList = new String[list.length + 1];
						System.arraycopy(list, 0, valueList, 0, list.length);
						valueList[valueList.length - 1] = parameterValue;
					} else {
						valueList = new String[] { parameterValue };
					}
					parameters.put(parameterName, valueList);
				}
			}

			InetSocketAddress remote = (InetSocketAddress) channel.socket().getRemoteSocketAddress();
			processRequest(remote, method, pathname, parameters, writer);

			log.fine("Response sent");
		} catch (Exception ex) {
			log.log(Level.FINE, "Request parsing failed", ex);
			writeError(writer, 400, "Bad Request");
		}

		writer.flush();
	}

	/**
	 * The default reply echoes the method, the path and each parameter's values. A path of /stop
	 * closes the server channel first, yet this response is still written, and the Handler exits
	 * at its next accept.
	 */
	protected void processRequest(InetSocketAddress remote, String method, String pathname, Map<String, String[]> parameters, PrintWriter writer) {
		if ("/stop".equals(pathname)) {
			stop();
		}
		writeOkHeader(writer, "text/plain");
		writer.println("method = " + method);
		writer.println("path = " + pathname);
		writer.println("params = ");
		for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
			writer.println("    " + entry.getKey() + " = " + Arrays.toString(entry.getValue()));
		}
	}

	private class Handler implements Runnable {
		public void run() {
			running = true;
			log.fine("Start listening port " + port);

			// Keep accepting after a failure; only a closed channel ends the loop
			while (true) {
				try {
					while (true) {
						log.finer("Waiting for request");

						// Requests are served in sequence on this thread; closing the connection
						// after parseRequest is what marks the end of each response.
						SocketChannel channel = serverChannel.accept();
						parseRequest(channel);
						channel.close();
					}
				} catch (ClosedChannelException ex) {
					log.fine("Socket closed");
					running = false;
					log.fine("Stop listening");
					return;
				} catch (Exception ex) {
					log.log(Level.WARNING, "Accept operation failed", ex);
				}
			}
		}
	}
}
