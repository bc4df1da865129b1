/*
 * Collects log records as XML text in a shared buffer, and a background daemon thread posts that
 * buffer to a server whose base address comes from the "appix_server" property. The target URL is
 * built on the first loggable record from the application ID and, if present, the user name. If
 * the application ID is Integer.MIN_VALUE, the handler stops taking records for good. The worker
 * polls the buffer and copies and clears it in one locked step before sending, so publish and the
 * worker share only the buffer and its record count. close stops the worker and waits up to 8
 * seconds.
 */
package gov.velvetro.controls.framework.logging;

import gov.velvetro.controls.framework.ApplicationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

/**
 * <b>Logging handler for APPIX server</b>
 * 
 *Output messages are sent to Appix server asynchronously.
 */

public class AppixHandler extends Handler {
	/**
	 * Milliseconds the worker sleeps between polls while the buffer is empty.
	 */
	private static final int THREAD_DELAY = 5000;
	/**
	 * Cap on held records: the 11th record clears the first ten, so the buffer then holds only
	 * that one.
	 */
	private static final int MAX_REC_IN_BUFFER = 10;

	/**
	 * Null until the first accepted record; the worker's flush does nothing while it is null.
	 */
	private URL serverURL = null;
	private StringBuffer buffer = new StringBuffer();
	private PublishRunnable runnable = new PublishRunnable();
	private Thread publishThread;
	/**
	 * Guarded by the buffer lock and reset to 0 whenever the buffer is emptied.
	 */
	private int recInBuffer = 0;
	private boolean unknownApp = false;

	public AppixHandler() {
		try {
			Class cls;
			LogManager.getLogManager();
			cls = AppixHandler.class;
			String name = cls.getName();
			// Level and filter are read from LogManager properties keyed by this class name, such
			// as "<class name>.level"; the formatter is fixed to XML.
			setLevel(HandlerSupport.getLevel(name));
			setFilter(HandlerSupport.getFilter(name));
			setFormatter(new XMLFormatter());
			publishThread = new Thread(runnable);
			// A daemon thread does not keep the JVM running after other threads end.
			publishThread.setDaemon(true);
			publishThread.start();
		} catch (Exception ex) {
		}
	}

	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record) || unknownApp)
			return;

		try {
			if (serverURL == null) {
				int appRefID = ApplicationManager.getAppDescriptor()
						.getApplicationID();

				// Once this marks the application unknown, every later record is dropped at the
				// first check.
				if (appRefID == Integer.MIN_VALUE) {
					unknownApp = true;
					return;
				}

				// Property value followed by "/service/log?appref_id=" and the ID; the user name
				// is URL-encoded before it is appended.
				String query = ApplicationManager.getProperties().getProperty(
						"appix_server")
						+ "/service/log?appref_id=" + appRefID;

				String user = ApplicationManager.getUserName();

				if (user != null)
					query += "&user=" + URLEncoder.encode(user, "UTF-8");

				serverURL = new URL(query);
			}

			// Locks the buffer that the worker also uses; publish already holds the handler's
			// monitor.
			synchronized (buffer) {
				// drop buffered records when the buffer is full
				if (recInBuffer >= MAX_REC_IN_BUFFER) {
					buffer.delete(0, buffer.length());
					recInBuffer = 0;
				}

				recInBuffer++;
				buffer.append(getFormatter().format(record));
			}
		} catch (Exception ex) {
		}
	}

	public void flush() {
	}

	public void close() {
		runnable.mustDie = true;

		if (publishThread.isAlive()) {
			try {
				publishThread.join(8000);
			} catch (Exception ex) {
			}
		}
	}

	class PublishRunnable implements Runnable {
		boolean isWorking = false;
		boolean mustDie = false;

		public synchronized boolean isWorking() {
			return isWorking;
		}

		public void run() {
			while (!mustDie) {
				boolean flush;

				synchronized (buffer) {
					flush = buffer.length() > 0;
				}

				// While data is waiting, the loop flushes again at once without sleeping.
				if (flush)
					flush();
				else {
					try {
						Thread.sleep(THREAD_DELAY);
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * Flushes a buffer into an Appix
		 */
		void flush() {
			try {
				if (serverURL == null)
					return;

				String data = null;

				// Taking and clearing the text together sends records appended during the upload
				// in the next batch, not twice.
				synchronized (buffer) {
					data = buffer.toString();
					buffer.delete(0, buffer.length());
					recInBuffer = 0;
				}

				if (data != null && data.length() != 0) {
					// The batch is wrapped in a single <log> element and sent as a form-encoded
					// "log" parameter in the POST body.
					String query = "&log="
							+ URLEncoder.encode("<log>" + data + "</log>",
									"UTF-8");

					HttpURLConnection conn = (HttpURLConnection) serverURL
							.openConnection();

					try {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);

						OutputStream os = conn.getOutputStream();

						try {
							os.write(query.getBytes());
							os.flush();
							conn.connect();
							// Asking for the response code makes the request finish; the response
							// content is not used.
							conn.getResponseCode();
						} finally {
							os.close();
						}

						conn.getInputStream();
					} finally {
						try {
							conn.disconnect();
						} catch (Exception ex) {
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}
}
