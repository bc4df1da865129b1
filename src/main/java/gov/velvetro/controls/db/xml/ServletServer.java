/*
 * Sends SQL operations to a remote database servlet over HTTP instead of a direct JDBC connection.
 * Each execute method calls doQuery, which POSTs a form body built by getURLConnection and hands
 * the reply to the subclass's readResponse. A server-reported SQLException from that reply is then
 * thrown. Each failure is recorded in the exception log before it propagates, and doQuery is
 * synchronized, so one instance handles one request at a time.
 */
package gov.velvetro.controls.db.xml;

import gov.velvetro.controls.db.common.ExceptionLog;
import gov.velvetro.controls.db.common.UniversalServer;
import gov.velvetro.controls.db.resultset.ResultSetData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ServletServer implements UniversalServer  {
	private final static Logger logger = Logger.getLogger(ServletServer.class.getName());
	private static final String CHARSET = "UTF-8";


	private final URL url;
	private final String server;
	private final String	mainClass;
	private final String	format;

	private final ExceptionLog exceptionLog = new ExceptionLog();


	/**
	 * Constructor which takes a server name and a properties file to
	 * initialize it.
	 * @param	server		name of this server
	 * @param		format		format
	 * @param	properties	configuration properties, including "ServletServer.url"
	 */
	public ServletServer(String server, String format, Properties properties) {
		// A malformed value here fails construction with an unchecked exception that wraps the
		// MalformedURLException.
		String urlstring = properties.getProperty("ServletServer.url");

		try {
			url = new URL(urlstring);
		}
		catch (MalformedURLException e) {
			throw new RuntimeException("Bad URL: " + urlstring, e);
		}

		this.server = server;

		logger.fine("Creating " + server + " (" + url + ")");

		mainClass = properties.getProperty("main.class.autodefined");
		logger.config("Main class: " + mainClass);

		this.format = format;
		if (format != null)
			logger.config("Format " + format);
	}


	@Override
	public String toString() {
		return server;
	}


	@Override
	public boolean allowDatalog() {
		return false;
	}


	@Override
	public String getStatistics() {
		// Uses the runtime class name, so a ShortXMLServletServer reports lines such as
		// "ShortXMLServletServer:URL: ...".
		String className = getClass().getSimpleName();

		StringBuilder buf = new StringBuilder();
		buf.append("\n\t").append(className).append(":URL: ").append(url);
		buf.append("\n\t").append(className).append(":numExceptions:    ").append(exceptionLog.size());

		buf.append(exceptionLog.getStatistics());

		return buf.toString();
	}


	@Override
	public boolean isDirect() {
		return false;
	}


	@Override
	public ExceptionLog getExceptionLog() {
		return exceptionLog;
	}


	@Override
	public Connection getConnection(String account, String passwd) {
		throw new UnsupportedOperationException("Cannot get direct connection to the DbServlet server.");
	}


	@Override
	public ResultSetData executeQuery(String account, String passwd, CharSequence query) throws SQLException {
		// Assumes the first returned element is a result set. An empty reply or an update count in
		// first place raises an unchecked exception here, after doQuery's logging.
		return (ResultSetData) doQuery("executeQuery", account, passwd, query)[0];
	}


	@Override
	public int executeUpdate(String account, String passwd, CharSequence query) throws SQLException {
		return  (Integer) doQuery("executeUpdate", account, passwd, query)[0];
	}


	@Override
	public Object[] execute(String account, String passwd, CharSequence query) throws SQLException {
		return doQuery("execute", account, passwd, query);
	}


	/**
	 * readResponse yields either an SQLException object or an Object[] of results. The
	 * SQLException catch must come before the general Exception catch, so server errors are
	 * rethrown unchanged while I/O and parse failures are wrapped as SQLException.
	 */
	private synchronized Object[] doQuery(String op, String account, String passwd, CharSequence query) throws SQLException {
		try {
			URLConnection c = getURLConnection(op, account, passwd, query);

			Object result = readResponse(c);
			if (result instanceof SQLException) {
				throw (SQLException) result;
			}

			if (logger.isLoggable(Level.FINER)) {
				for (Object res : (Object[]) result) {
					logResult(res);
				}
			}

			return (Object[]) result;
		}
		catch (SQLException e) {
			exceptionLog.add(e, account, mainClass);
			throw e;
		}
		catch (RuntimeException e) {
			exceptionLog.add(e, account, mainClass);
			throw e;
		}
		catch (Exception anyEx) {
			exceptionLog.add(anyEx, account, mainClass);
			throw new SQLException("Exception talking to servlet", anyEx);
		}
	}


	private URLConnection getURLConnection(String op, String account, String passwd, CharSequence query) throws IOException {
		StringBuilder b = new StringBuilder();
		// These mark where the encoded password sits in the body, so the FINER log can mask
		// exactly that span; -1 means no password was sent.
		int passwdStart = -1;
		int passwdEnd = -1;

		// Fields always appear in this order: format, operation, server, mainclassname, account,
		// password, then query. Null optional fields are left out, each value is URL-encoded as
		// UTF-8, and every field but query ends with '&'.
		if (format != null) {
			b.append("format=");
			b.append(URLEncoder.encode(format, CHARSET));
			b.append("&");
		}

		b.append("operation=");
		b.append(URLEncoder.encode(op, CHARSET));
		b.append("&");

		b.append("server=");
		b.append(URLEncoder.encode(server, CHARSET));
		b.append("&");

		if (mainClass != null) {
			b.append("mainclassname=");
			b.append(URLEncoder.encode(mainClass, CHARSET));
			b.append("&");
		}

		if (account != null) {
			b.append("account=");
			b.append(URLEncoder.encode(account, CHARSET));
			b.append("&");
		}

		if (passwd != null) {
			b.append("password=");
			passwdStart = b.length();
			b.append(URLEncoder.encode(passwd, CHARSET));
			passwdEnd = b.length();
			b.append("&");
	}

		b.append("query=");
		b.append(URLEncoder.encode(query.toString(), CHARSET));

		if (logger.isLoggable(Level.FINER)) {
			// Mask the password in the logged post data
			StringBuilder logged = new StringBuilder(b);
			// Example: password "a&b" is encoded as "a%26b", and that five-character span is
			// logged as "****".
			if (passwdStart >= 0)
				logged.replace(passwdStart, passwdEnd, "****");
			logger.finer("Post data: " + logged);
		}

		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// Redirects are not followed automatically (they would repost the body to any host), so a
		// non-200 reply is handled below.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(CHARSET));
		c.getOutputStream().close();

		// Only 200 counts as success; any other code goes to the redirect or error path.
		if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
			return c;

		// Only one redirect is tried, and it re-posts the same body.
		String redirect = c.getHeaderField("Location");
		if (redirect != null) {
			logger.warning("Attempting manual redirect to: " + redirect);
			URL redirectURL = new URL(redirect);
			if (!redirectURL.getHost().equalsIgnoreCase(url.getHost())
					|| !(redirectURL.getProtocol().equalsIgnoreCase(url.getProtocol())
						|| "https".equalsIgnoreCase(redirectURL.getProtocol())))
				throw new IOException("Redirect to a different host or insecure protocol not allowed: " + redirect);

			c = (HttpURLConnection) redirectURL.openConnection();
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().write(b.toString().getBytes(CHARSET));
			c.getOutputStream().close();

			if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
				return c;

			logger.severe("Server returned unexpected HTTP response: " + c.getResponseCode()
					+ " (\"" + c.getResponseMessage() + "\") for URL " + redirect);
		}
		else
			logger.severe("Server returned unexpected HTTP response: " + c.getResponseCode()
					+ " (\"" + c.getResponseMessage() + "\") for URL " + url);

		// Also reached after a failed redirect, in which case the code comes from the redirected
		// connection.
		throw new IOException("Server returned HTTP response code: " + c.getResponseCode());
	}


	/**
	 * Implementations return an SQLException object for a server-side error and an Object[] of
	 * results otherwise; doQuery casts on that basis.
	 */
	protected abstract Object readResponse(URLConnection c) throws Exception;


	/**
	 * Log the results received from the server at level finer.
	 * @param obj	object received from server.
	 */
	private void logResult(Object obj) {
		if (obj instanceof Integer)
			logger.finer("Update count: " + obj);
		else
			logger.finer("Result set: " + obj);
	}
}
