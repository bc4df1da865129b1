/*
 * Serves server status as one XML document, passed through an XMLTransformer built from the "xslt"
 * init parameter. doGet either fetches /status from one requested server, which only managers may
 * do, or lists every server in scf_servers. In the second case it concatenates their replies
 * inside an all-servers element, using MultiInputStream to read the queued streams as one stream.
 * A manager is a user in any role listed in "write-permissions". doPost lets managers send an
 * action to a server and then renders the status page through doGet.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.DbServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScfStatusBridge extends HttpServlet {

	private static final String SQL0 =
		"SELECT name, manager_port FROM appdb.appowner.scf_servers ORDER BY 1";

	/**
	 * The name and manager_port columns become the host and port for addUrl, and ORDER BY 1 sorts
	 * the servers by name.
	 */
	private static final String SQL0_P =
		"SELECT name, manager_port FROM appowner.scf_servers ORDER BY 1";

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {
		try {
			URLConverter cnv = new URLConverter(req.getRequestURL().toString(), req
					.getContextPath());
			String xslname = getInitParameter("xslt");
			XMLTransformer t;
			if (xslname == null) {
				t = new XMLTransformer(null);
			} else {
				t = new XMLTransformer(new URL(cnv.convert(xslname)));
			}

			String mimetype = getInitParameter("mime-type");
			if (mimetype == null) {
				mimetype = "text/xml";
			}

			// Computed once. It is also written into the all-servers element so the stylesheet can
			// tell managers apart.
			boolean manager = isManager(req);

			res.setHeader("Pragma", "no-cache");
			res.setDateHeader("Expires", System.currentTimeMillis());
			res.setContentType(mimetype);

			MultiInputStream mis = new MultiInputStream();
			try {
				String server = req.getParameter("server");
				if (server != null) {
					// Without a server parameter, any user gets the full list; naming a single
					// server requires manager rights.
					if (!manager) {
						res.sendError(HttpServletResponse.SC_FORBIDDEN, 
							"Access forbidden");
						return;
					}
					mis.addUrl(server, req.getParameter("port"));
				} else {
					// The wrapper is queued first so each server's reply nests inside it. A server
					// that fails adds an error element instead of failing the page.
					mis.addStream(new ByteArrayInputStream(
							("<all-servers manager=\"" + manager + "\">").getBytes()));

					ResultSet rs = DbServer.getDbServer("adbs").executeQuery(
							SQL0_P);
					while (rs.next()) {
						mis.addUrl(rs.getString(1), rs.getString(2));
					}
					mis.addStream(new ByteArrayInputStream("</all-servers>".getBytes()));
				}

				t.transform(mis, res.getWriter());
			} finally {
				// Runs on every path, including the forbidden return, so any status connection
				// already opened is disconnected.
				mis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e
					.getMessage());
		}
	}

	private boolean isManager(HttpServletRequest req) {
		String permissions = getInitParameter("write-permissions");

		if (permissions != null) {
			// Tokens are split on semicolons, commas and spaces; for example, "admin, ops;root"
			// gives three roles. A missing parameter means no one is a manager.
			StringTokenizer tok = new StringTokenizer(permissions, ";, ");
			while (tok.hasMoreTokens()) {
				if (req.isUserInRole(tok.nextToken())) {
					return true;
				}
			}
		}
		return false;
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {
		if (!isManager(req)) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN, "Access forbidden");
			return;
		}

		String action = req.getParameter("action");
		try {
			HttpURLConnection conn = (HttpURLConnection) createUrl(
					req.getParameter("server"), req.getParameter("port"),
					'/' + action).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.connect();

			PrintWriter os = new PrintWriter(conn.getOutputStream());
			// Only cancel-session sends a body. For example, reason "x y" with sids a,b sends
			// "reason=x+y&sid=b&sid=a", because the sids are written from last to first.
			if ("cancel-session".equals(action)) {
				os.print("reason=");
				os.print(URLEncoder.encode(req.getParameter("reason"), "UTF-8"));
				String[] sids = req.getParameterValues("sid");
				for (int i = sids.length - 1; i >= 0; i--) {
					os.print("&sid=" + sids[i]);
				}
			}
			os.flush();
			os.close();

			// A non-200 reply only produces a printed stack trace; the status page is still
			// rendered.
			if (conn.getResponseCode() != HttpServletResponse.SC_OK) {
				throw new Exception("Operation failed: " + conn.getResponseMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The POST still carries "server", so doGet shows that server's status.
		doGet(req, res);
	}

	URL createUrl(String server, String port, String namespace)
			throws MalformedURLException {
		StringBuffer s = new StringBuffer();
		s.append("http://");
		s.append(server);
		if (port != null) {
			s.append(':');
			s.append(port);
		}
		s.append(namespace);

		return new URL(s.toString());
	}

	/**
	 * Holds streams in the order they were added, and keeps the opened connections so close can
	 * disconnect them.
	 */
	class MultiInputStream extends InputStream {

		private final List streams = new ArrayList();

		private final List connections = new ArrayList();

		/**
		 * Position of the stream being read; -1 before the first read.
		 */
		private int index = -1;

		private InputStream current = null;

		void addUrl(String server, String port) throws Exception {
			try {
				HttpURLConnection conn = (HttpURLConnection) createUrl(server, port,
						"/status").openConnection();
				conn.setRequestMethod("GET");
				conn.connect();

				// The connection is recorded before its status is checked, so close disconnects it
				// even when it produced an error element. Failures become error elements rather
				// than propagating.
				connections.add(conn);

				if (conn.getResponseCode() == HttpServletResponse.SC_OK) {
					addStream(conn.getInputStream());
				} else {
					addErrorMessage(server, conn.getResponseMessage());
				}
			} catch (MalformedURLException e) {
				addErrorMessage(server, "Malformed URL");
			} catch (ConnectException e) {
				addErrorMessage(server, "Server disconnected");
			} catch (Exception e) {
				addErrorMessage(server, "Exception: " + e.getMessage());
			}
		}

		/**
		 * Builds <error server="...">message</error> and queues it in order with the other
		 * streams.
		 */
		void addErrorMessage(String server, String message) {
			StringBuffer s = new StringBuffer();

			s.append("<error server=\"");
			s.append(server);
			s.append("\">");
			s.append(message);
			s.append("</error>");

			addStream(new ByteArrayInputStream(s.toString().getBytes()));
		}

		void addStream(InputStream inp) {
			// Rejected here so that read never meets a null stream later.
			if (inp == null) {
				throw new NullPointerException();
			}
			synchronized (streams) {
				streams.add(inp);
			}
		}

		/**
		 * When the current stream ends, read moves to the next one. The recursion skips empty
		 * streams, and -1 is returned only after every queued stream is consumed.
		 */
		public synchronized int read() throws IOException {
			if (current == null) {
				synchronized (streams) {
					index++;
					if (index < streams.size()) {
						current = (InputStream) streams.get(index);
					} else {
						return -1;
					}
				}
			}

			int res = current.read();
			if (res == -1) {
				current = null;
				return read();
			}

			return res;
		}

		/**
		 * Closing errors are ignored so that every stream is closed and every connection
		 * disconnected before both lists are cleared.
		 */
		public void close() {
			synchronized (streams) {
				Iterator iter = streams.iterator();
				while (iter.hasNext()) {
					try {
						((InputStream) iter.next()).close();
					} catch (java.io.IOException e) {

					}
				}
				iter = connections.iterator();
				while (iter.hasNext()) {
					((HttpURLConnection) iter.next()).disconnect();
				}

				streams.clear();
				connections.clear();
			}
		}
	}
}
