/*
 * Looks up the text of an error from its facility and code parameters in the "adbs" database. Each
 * matching text segment is written on its own line, in segment order, as plain text. Both
 * parameters are parsed as integers before the query is built, so a missing or non-numeric value
 * throws and surfaces as a ServletException.
 */
package gov.velvetro.controls.webapps.jpp;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorServlet extends HttpServlet {
	private static final String QUERY_1_S =
		"SELECT error_text FROM appdb.hendricks.acnet_error_text " +
		"WHERE facility_number = {0} " +
		"  AND error_code= {1} ORDER BY segment";

	private static final String QUERY_1_P =
		"SELECT error_text FROM hendricks.acnet_error_text " +
		"WHERE facility_number = {0} " +
		"  AND error_code= {1} ORDER BY segment";

	public void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
		PrintWriter out = rsp.getWriter();

		try {
			Integer facility = new Integer(req.getParameter("facility"));
			Integer code = new Integer(req.getParameter("code"));

			Connection conn = DbServer.getDbServer("adbs").getConnection();

			try {
				String sz_query = QUERY_1_P;

				if( Postgres.DO_SYBASE ) {
					sz_query = QUERY_1_S;
				} else if( Postgres.DO_POSTGRES ) {
					sz_query = QUERY_1_P;
				}
				ResultSet rs = conn.createStatement().executeQuery(MessageFormat.format(
					sz_query,
					new Object [] { facility, code } ));

				// The content type is set only once the query has returned.
				rsp.setContentType("text/plain");

				while( rs.next() )
					out.println(rs.getString(1));
			} finally {
				conn.close();
			}
		} catch( Exception ex ) {
			throw new ServletException(ex);
		}
	}
}
