/*
 * Answers account queries with an XML document: each GET or POST writes the shared prolog and root
 * element from AbstractServlet, echoes the requested names in a query element, then writes one
 * account element per result inside a data element. With no account parameter it lists every row
 * of class_account_map. A name of JA plus eight hex digits is looked up in that table, and any
 * other name is passed to Jacct as a class name. An admin request with create=on inserts new
 * mappings instead. SQL errors are written into the document, and finally blocks keep the query,
 * data and root tags balanced.
 */
package gov.velvetro.controls.db.servlet;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.common.UniversalServer;
import gov.velvetro.controls.db.direct.Jacct;
import gov.velvetro.controls.db.resultset.RestrictedResultSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for handling all the "accounts" queries
 */
public class AcctsServlet extends AbstractServlet
{
	static final long serialVersionUID = 1812567342131694529L;

	private static final Logger logger = Logger.getLogger(AcctsServlet.class.getName());

	@Override
	protected void doGet (HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		doContent(request, response);
	}

	@Override
	protected void doPost (HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		doContent(request, response);
	}

	private void doContent (final HttpServletRequest request, final HttpServletResponse response) throws IOException
	{
		Util.logHeaders(getServletConfig(), request);

		final String name = Util.normalizeString(request.getParameter("account"));
		// create is forced to null for GET, so inserting mappings needs a POST.
		final String create = "GET".equals(request.getMethod()) ? null : Util.normalizeString(request.getParameter("create"));

		// Builds an audit line such as "<user> AcctsServlet POST account=a.B create=on".
		StringBuilder sb = new StringBuilder(Util.getUserId(request));
		sb.append(" " + getServletName());
		sb.append(" " + request.getMethod());
		if (name != null)
			sb.append(" account=" + name);
		if (create != null)
			sb.append(" create=" + create);
		logger.info(sb.toString());

		response.setContentType(contentType);

		// The stylesheet is set only when the response has been wrapped for XML-to-HTML
		// conversion.
		if (response instanceof XmlToHtmlResponseWrapper)
			doXslFile((XmlToHtmlResponseWrapper)response);

		PrintWriter writer = response.getWriter();

		writer.println(xmlversion);
		writer.println(xmlStylesheet);
		writer.println(xmlDtd);
		// For admin requests the root start tag gains an attribute, e.g. <root xmlns="ns"> becomes
		// <root xmlns="ns" admin="true">.
		writer.println(Util.isAdminReq(request) ? xmlHeader.replace(">", " admin=\"true\">") : xmlHeader);

		try
		{
			// Several names may be sent separated by whitespace; "a.B  JA0012ABCD" yields two
			// names, each handled on its own.
			String[] names = name == null ? new String[0] : name.split("\\s+");

			writer.print("<query");
			try
			{
				if (names.length > 0) {
					writer.print(" name=\""); writer.print(escapeXml(names[0]));
					for (int ii = 1 ; ii < names.length ; ++ii)
					{ writer.print(" "); writer.print(escapeXml(names[ii])); }
					writer.print("\"");
				}
			}
			finally {
				writer.println("/>");
			}

			writer.println("<data>");
			try {
				// No names lists the whole table; create=on from an admin lists nothing and
				// inserts instead; everything else is a plain lookup per name.
				if (names.length == 0)
					writeAllAccounts(request, writer);
				else if (!Util.isAdminReq(request) || !"on".equals(create))
					for (String javaClass : names)
						writeListAccounts(javaClass, request, writer);
				else
					for (String javaClass : names)
						writeCreateAccounts(javaClass, request, writer);
			}
			finally {
				writer.println("</data>");
			}
		}
		catch (SQLException ex)
		{
			// An SQLException stops the remaining names; accounts already written stay inside
			// data, and the error is written after the closing data tag.
			Util.writeSQLException(writer, ex);
			logger.info("SQLException thrown: " + ex);
		}
		finally {
			// The root end tag is written on every path, including after an SQL error.
			writer.print(xmlTrailer);
		}
	}

	private void writeAllAccounts (HttpServletRequest request, PrintWriter writer) throws SQLException
	{
		String stmt = "SELECT javaclass, javaaccount FROM appdb..class_account_map";

		UniversalServer dbServer = Util.getServerInstance(request, "ADBS", null);
		// Rows come back as javaclass and javaaccount columns, read by name in the loop.
		ResultSet resultSet = new RestrictedResultSet(dbServer.executeQuery(null, null, stmt));

		while (resultSet.next())
			writeOneAccount(resultSet.getString("javaaccount"), resultSet.getString("javaclass"), request, writer);
	}

	private void writeCreateAccounts (String javaClass, HttpServletRequest request, PrintWriter writer) throws SQLException
	{
		// The anchored patterns match only the whole string with uppercase hex, so "JA0012ABCD" is
		// rejected while "ja0012abcd" goes on as a class name.
		if (javaClass.matches("\\AJA[0-9A-F]{8}\\z"))
			throw new SQLException("Need fully-qualified classname: " + javaClass);

		if (javaClass.matches("\\APW[0-9A-F]{8}\\z"))
			throw new SQLException("Need fully-qualified classname: " + javaClass);

		// The account is computed from the class name, then stored using the account and password
		// Jacct gives for its own class name, then echoed back.
		String javaAccount = Jacct.getJavaAccount(javaClass);

		UniversalServer dbServer = Util.getServerInstance(request, "ADBS", null);
		dbServer.executeUpdate(Jacct.getJavaAccount("gov.velvetro.controls.db.Jacct"), Jacct.getJavaPassword("gov.velvetro.controls.db.Jacct"),
				"INSERT appdb..class_account_map (javaclass, javaaccount) VALUES" +
				"(" + DbServer.SQLQuote(javaClass) + ", " + DbServer.SQLQuote(javaAccount) + ")");

		writeOneAccount(javaAccount, javaClass, request, writer);
	}

	private void writeListAccounts (String name, HttpServletRequest request, PrintWriter writer) throws SQLException
	{
		// Names shaped like an account id are resolved by querying which classes map to that
		// account; zero matching rows write nothing.
		if (name.matches("\\AJA[0-9A-F]{8}\\z"))
		{
			String stmt = "SELECT javaclass, javaaccount FROM appdb..class_account_map WHERE javaaccount = " + DbServer.SQLQuote(name);

			UniversalServer dbServer = Util.getServerInstance(request, "ADBS", null);
			ResultSet resultSet = new RestrictedResultSet(dbServer.executeQuery(null, null, stmt));

			while (resultSet.next())
				writeOneAccount(resultSet.getString("javaaccount"), resultSet.getString("javaclass"), request, writer);
		}
		else if (name.matches("\\APW[0-9A-F]{8}\\z"))
			throw new SQLException("Unable to look up by password: " + name);
		else
			writeOneAccount(Jacct.getJavaAccount(name), name, request, writer);
	}

	private static void writeOneAccount (String javaAccount, String javaClass, HttpServletRequest request, PrintWriter writer)
	{
		writer.print("<account");
			writer.print(" name=\""); writer.print(escapeXml(javaAccount)); writer.print("\"");

			// Rows with a null class write only the name attribute.
			if (javaClass != null)
			{
				// The password attribute is written only for admin requests.
				if (Util.isAdminReq(request))
				{ writer.print(" password=\""); writer.print(escapeXml(Jacct.getJavaPassword(javaClass))); writer.print("\""); }

				writer.print(" app=\""); writer.print(escapeXml(javaClass)); writer.print("\"");
			}

		writer.println("/>");
	}

	/**
	 * A null input comes back as null, which PrintWriter.print writes as "null".
	 */
	private static String escapeXml (String text)
	{
		if (text == null)
			return null;

		StringBuilder sb = new StringBuilder(text.length());
		for (int ii = 0 ; ii < text.length() ; ++ii)
		{
			char ch = text.charAt(ii);
			switch (ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
