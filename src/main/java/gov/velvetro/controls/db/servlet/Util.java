package gov.velvetro.controls.db.servlet;

import gov.velvetro.controls.db.UniversalServerFactory;
import gov.velvetro.controls.db.common.UniversalServer;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the database servlets: request logging and identification, account checks, the
 * database server for a request and the XML forms of simple values and of an SQLException.
 */
public class Util
{
	private static final Logger logger = Logger.getLogger(Util.class.getName());

	/** Role a servlet user must hold to use restricted accounts and to create account mappings. */
	private static final String ADMIN_ROLE = "admin";

	/** One server per database name and main class, made on first use. */
	private static final Map<String, UniversalServer> servers = new HashMap<String, UniversalServer>();

	private Util () { }

	/**
	 * Logs the request headers at FINE level, under the servlet's name.
	 */
	public static void logHeaders (ServletConfig config, HttpServletRequest request)
	{
		if (!logger.isLoggable(Level.FINE))
			return;
		for (Object name : Collections.list(request.getHeaderNames()))
			logger.fine(config.getServletName() + ": " + name + ": " + request.getHeader((String)name));
	}

	/**
	 * The originator of the request as user@host. The X-FORWARDED-FOR header stands in for the
	 * remote address when present; an unknown user is "unknown".
	 */
	public static String getUserId (HttpServletRequest request)
	{
		String user = request.getRemoteUser();
		String forwardFor = request.getHeader("X-FORWARDED-FOR");
		String address = forwardFor == null ? request.getRemoteAddr() : forwardFor;
		String host;

		try {
			host = InetAddress.getByName(address).getCanonicalHostName();
		}
		catch (UnknownHostException e) {
			host = address;
		}
		return (user == null ? "unknown" : user) + "@" + host;
	}

	/**
	 * Trims the string; null, empty and all-blank strings give null.
	 */
	public static String normalizeString (String text)
	{
		return gov.velvetro.controls.db.util.Util.normalizeString(text);
	}

	/**
	 * True for the accounts listed in the DbServlet.restrictedAccounts setting (blank or comma
	 * separated, case ignored; "sa" when unset). Only admin requests may use them.
	 */
	public static boolean isRestrictedAccount (String account)
	{
		if (account == null)
			return false;
		String list = gov.velvetro.controls.db.util.Util.getDbProperties().getProperty("DbServlet.restrictedAccounts", "sa");
		for (String restricted : list.split("[\\s,]+"))
			if (restricted.equalsIgnoreCase(account))
				return true;
		return false;
	}

	/**
	 * True when the authenticated user of the request holds the admin role.
	 */
	public static boolean isAdminReq (HttpServletRequest request)
	{
		return request.isUserInRole(ADMIN_ROLE);
	}

	/**
	 * The direct server for the database name, connecting for the given main class (null: none).
	 * The settings are the context's DbServer.dbProperties, else the database settings.
	 */
	public static UniversalServer getServerInstance (HttpServletRequest request, String server, String mainClassName)
	{
		String key = server + "/" + mainClassName;

		synchronized (servers) {
			UniversalServer instance = servers.get(key);

			if (instance == null) {
				Properties config = new Properties();
				Object contextProperties = request.getSession().getServletContext().getAttribute("DbServer.dbProperties");
				config.putAll(contextProperties instanceof Properties ? (Properties)contextProperties
						: gov.velvetro.controls.db.util.Util.getDbProperties());
				// The servlet itself always reaches the database directly.
				config.setProperty("DbServer.useDirect", "true");
				if (mainClassName == null)
					config.remove("main.class.autodefined");
				else config.setProperty("main.class.autodefined", mainClassName);

				instance = UniversalServerFactory.getPostgreSQLServer(server, config);
				servers.put(key, instance);
			}
			return instance;
		}
	}

	/**
	 * Writes &lt;tag&gt;value&lt;/tag&gt;; a null value writes nothing. The value is written as
	 * it is, so free text must come already in CDATA.
	 */
	public static void writeSimpleXML (PrintWriter writer, String tag, Object value)
	{
		if (value == null)
			return;
		writer.print("<" + tag + ">");
		writer.print(value);
		writer.println("</" + tag + ">");
	}

	/**
	 * Writes the exception as the XML servlet clients read it back: class, SQL state and vendor
	 * code as attributes, the message as a CDATA reason, then one frame per stack element.
	 */
	public static void writeSQLException (PrintWriter writer, SQLException exception)
	{
		writer.print("<sqlexception class=\"" + exception.getClass().getName() + "\"");
		if (exception.getSQLState() != null)
			writer.print(" sqlstate=\"" + escape(exception.getSQLState()) + "\"");
		writer.println(" vendorcode=\"" + exception.getErrorCode() + "\">");
		if (exception.getMessage() != null)
			writer.println("<reason>" + gov.velvetro.controls.db.util.Util.toCDATA(exception.getMessage()) + "</reason>");
		for (StackTraceElement frame : exception.getStackTrace()) {
			writer.print("<frame class=\"" + escape(frame.getClassName()) + "\" method=\"" + escape(frame.getMethodName()) + "\"");
			if (frame.getFileName() != null)
				writer.print(" file=\"" + escape(frame.getFileName()) + "\"");
			writer.println(" line=\"" + frame.getLineNumber() + "\"/>");
		}
		writer.println("</sqlexception>");
	}

	private static String escape (String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
