/*
 * Finds pages either by words in their title or by a device name, queries the "adbs" database and
 * writes one plain-text line per page. A non-blank title wins; the device is used only when the
 * title is absent or blank, and with neither the response is empty. Each line holds the index
 * page, then ;# and the page id, then ; and the title.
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

public class SearchServlet extends HttpServlet {

	private static final String QUERY_1_S =
		"SELECT index_page, page_id, title FROM appdb.apetrov.jpp_search_pagetitle " +
		"WHERE title LIKE \"%\"||\"{0}\"||\"%\" ORDER BY page_letter, page_number, page_id ";

	private static final String QUERY_2_S =
		"SELECT index_page, page_id, title FROM appdb.apetrov.jpp_search_pagedevice " +
		"WHERE di = (SELECT di FROM accdb.dbo.device " +
		"  WHERE name LIKE \"{0}\" AND flags & 192 = 0) ORDER BY page_letter, page_number, page_id ";

	private static final String QUERY_1_P =
		"SELECT index_page, page_id, title FROM apetrov.jpp_search_pagetitle " +
		"WHERE title SIMILAR TO  {0}  ORDER BY page_letter, page_number, page_id ";

	private static final String QUERY_2_P =
		"SELECT index_page, page_id, title FROM apetrov.jpp_search_pagedevice " +
		"WHERE di = (SELECT di FROM accdb.device " +
		"  WHERE name SIMILAR TO  {0}  AND flags & 192 = 0) ORDER BY page_letter, page_number, page_id ";

	public void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
		PrintWriter out = rsp.getWriter();

		String title = req.getParameter("title");

		if( title != null ) {
			title = title.trim();

			if( title.length() == 0 )
				title = null;
		}

		String device = req.getParameter("device");

		if( device != null ) {
			device = device.trim().replace(';',':');

			if( device.length() == 0 )
				device = null;
		}

		String sql = null;
		String arg = null;

		if( title != null ) {
			sql = QUERY_1_P;
			// The title is wrapped in % on both sides so it may match anywhere in a page title,
			// e.g. beam gives %beam%; the device name is passed as given.
			arg = "%"+title+"%";
		} else if( device != null ) {
			sql = QUERY_2_P;
			arg = device;
		} else {
			return;
		}

		rsp.setContentType("text/plain");

		try {
			Connection conn = DbServer.getDbServer("adbs").getConnection();

			try {
				ResultSet rs = conn.createStatement().executeQuery(MessageFormat.format(
					sql, new Object [] { DbServer.PQLQuote(arg) } ));

				while( rs.next() ) {
					String sz = rs.getString(1);

					String value = rs.getString(2);

					// A null page id or title simply drops its part, while a null first column
					// starts the line with the text null.
					if( value != null )
						sz += ";#"+value;

					value = rs.getString(3);

					if( value != null )
						sz += ";"+value.replace(';',':');

					out.println(sz);
				}
			} finally {
				conn.close();
			}
		} catch( Exception ex ) {
			throw new ServletException(ex);
		}
	}
}
