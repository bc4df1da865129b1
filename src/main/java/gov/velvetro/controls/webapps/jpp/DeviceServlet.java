/*
 * Answers GET requests that carry exactly one parameter by looking up devices in the "adbs"
 * database. A "name" parameter returns the first matching row of the device table as one XML
 * element whose attributes are the row's non-zero columns. A "search" parameter returns up to 150
 * matching device names as plain text, one per line. The query text is picked from the constant
 * pairs by the Postgres flags and filled in with MessageFormat, and each request opens its own
 * connection and closes it before returning.
 */
package gov.velvetro.controls.webapps.jpp;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceServlet extends HttpServlet {

	/**
	 * In the Sybase forms, '' is MessageFormat's escape for one literal quote, so the argument
	 * ends up inside single quotes; the Postgres forms insert the argument bare.
	 */
	private static final String QUERY_1_S =
		"SELECT di, devtxt, description, next, node_name, freq, s1, s3, s4, s12, s13, " +
		"       catt, ratt, satt, ae3, ae4, ae12, ae13, dead FROM appdb.apetrov.jpp_device " +
		"WHERE devtxt like ''{0}''";

	private static final String QUERY_2_S =
		"SELECT name FROM accdb.dbo.device " +
		"WHERE name LIKE ''{0}''||''%'' " +
		"  AND flags & 192 = 0 ORDER BY name ";

	private static final String QUERY_1_P =
		"SELECT di, devtxt, description, next, node_name, freq, s1, s3, s4, s12, s13, " +
		"       catt, ratt, satt, ae3, ae4, ae12, ae13, dead FROM apetrov.jpp_device " +
		"WHERE devtxt SIMILAR TO  {0}";

	private static final String QUERY_2_P =
		"SELECT name FROM accdb.device " +
		"WHERE name SIMILAR TO  {0}  " +
		"  AND flags & 192 = 0 ORDER BY name ";

	public void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
		PrintWriter out = rsp.getWriter();

		String key = null;

		Enumeration en = req.getParameterNames();

		// A request with no parameters, or with two or more, leaves key null and gets an empty
		// response.
		if( en.hasMoreElements() ) {
			key = (String)en.nextElement();

			if( en.hasMoreElements() )
				key = null;
		}

		if( key == null )
			return;

		String query = req.getParameter(key);

		if( query == null )
			return;

		// Semicolons become colons before the value reaches the SQL text, e.g. " A;B " becomes
		// "A:B".
		query = query.trim().replace(';',':');

		if( key.equalsIgnoreCase("name") ) {
			rsp.setContentType("text/xml");

			try {
				StringBuffer sb = new StringBuffer();
				Connection conn = DbServer.getDbServer("adbs").getConnection();

				try {
					// With DO_SYBASE false and DO_POSTGRES true, the Postgres query stays
					// selected.
					String sz_query = QUERY_1_P;

					if( Postgres.DO_SYBASE ) {
						sz_query = QUERY_1_S;
					} else if( Postgres.DO_POSTGRES ) {
						sz_query = QUERY_1_P;
					}
					ResultSet rs = conn.createStatement().executeQuery(MessageFormat.format(
						sz_query, new Object [] { DbServer.PQLQuote(query) } ));

					ResultSetMetaData md = rs.getMetaData();

					int count = md.getColumnCount();

					// Only the first matching row is used; with no match sb stays empty and only a
					// line break is written.
					if( rs.next() ) {
						sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
						sb.append("<device ");

						for( int index=1; index<=count; index++ ) {
							String value = rs.getString(index);

							// Null, "0" and "0.0" columns are left out, so a row in which every
							// column has one of these values yields just <device />.
							if( value != null && ! "0".equals(value) && ! "0.0".equals(value) ) {
								// The ampersand is escaped first so the entities added after it
								// are not escaped again, e.g. a<b becomes a&lt;b.
								value = value.replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("\"","&quot;").replaceAll("'","&apos;");

								sb.append(md.getColumnName(index).toLowerCase());
								sb.append("=\"");
								sb.append(value);
								sb.append("\" ");
							}
						}

						sb.append("/>");
					}
				} finally {
					conn.close();
				}

				out.println(sb);

			} catch( Exception ex ) {
				throw new ServletException(ex);
			}
		} else if( key.equalsIgnoreCase("search") ) {
			rsp.setContentType("text/plain");

			try {
				Connection conn = DbServer.getDbServer("adbs").getConnection();

				try {
					Statement stmnt = conn.createStatement();

					// Caps the name list at 150 lines however many devices match.
					stmnt.setMaxRows(150);

					String sz_query = QUERY_2_P;

					if( Postgres.DO_SYBASE_MOD ) {
						sz_query = QUERY_2_S;
					} else if( Postgres.DO_POSTGRES_MOD ) {
						sz_query = QUERY_2_P;
					}

					// The appended % asks for names that start with the input, e.g. M:OUT becomes
					// M:OUT% before it is passed on.
					ResultSet rs = stmnt.executeQuery(MessageFormat.format(
						sz_query, new Object [] { DbServer.PQLQuote(query+"%") } ));

					while( rs.next() ) {
						out.println(rs.getString(1));
					}
				} finally {
					conn.close();
				}
			} catch( Exception ex ) {
				throw new ServletException(ex);
			}
		}
	}
}
